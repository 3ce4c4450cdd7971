package top.talvenia.guide.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import top.talvenia.guide.AppTest;
import top.talvenia.guide.base.Constant;

public class LoginActivityTest extends AppTest {

    @Test
    public void passwordLogsIn() {
        server.addGuide("13800000001", "secret", "张导", 10);
        MainActivity main = login("13800000001", "secret");
        assertEquals("张导", Constant.guideBean.getName());
        assertEquals("13800000001", main.getSave("phone"));
    }
}
