/*
 * Exercises settings and the screens around it: the settings rows and logout, person info,
 * feedback, contact, about, invite, the login screen's registration links and the guide
 * application form. Tests that need a guide log in through settings(). The rest build a screen
 * directly with Robolectric and check what it shows or starts, reading the next screen through
 * Screens.
 */
package top.talvenia.guide.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.State;
import top.talvenia.guide.AppTest;
import top.talvenia.guide.R;
import top.talvenia.guide.Screens;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.bean.GuideBean;
import top.talvenia.guide.util.SettingUtil;

public class SettingActivityTest extends AppTest {
    private static final String P = "13800000002";

    private MainActivity main;

    /**
     * Adds the test guide with password pw. Tests change the returned State.Guide before logging
     * in so the screens see those values.
     */
    private State.Guide guide() {
        return server.addGuide(P, "pw", "王导", 10);
    }

    /**
     * Logs in, keeps main for later finishing checks, and opens settings from its menu row.
     */
    private SettingActivity settings() {
        main = login(P, "pw");
        main.findViewById(R.id.ll_setting).performClick();
        return Screens.next(SettingActivity.class);
    }

    /**
     * Builds and resumes an activity without any login.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Joins the texts of the given views with single spaces, trimming the leading one, so one
     * assertEquals checks several fields.
     */
    private static String texts(Activity a, int... ids) {
        String s = "";
        for (int id : ids) {
            s += " " + ((TextView) a.findViewById(id)).getText();
        }
        return s.trim();
    }

    /**
     * The last URL loaded into the screen's web view, read through Robolectric's shadow.
     */
    private static String page(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Each row starts its own screen. Confirming logout finishes main and settings, opens login,
     * and saves an empty ticket_loginversion. Choosing exit in the same dialog instead finishes
     * even the login screen and starts nothing.
     */
    @Test
    public void rowsOpenScreensAndLogoutAsks() {
        guide();
        SettingActivity s = settings();
        int[] rows = {R.id.ll_feedback, R.id.ll_contact_us, R.id.ll_about};
        Class<?>[] screens = {FeedbackActivity.class, ContactUsActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            s.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), Screens.nextStarted());
        }
        s.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLogout).performClick();
        LoginActivity login = Screens.next(LoginActivity.class);
        assertTrue(main.isFinishing() && s.isFinishing());
        assertEquals("", login.getSave("ticket_loginversion"));

        s = open(SettingActivity.class);
        s.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertTrue(login.isFinishing() && s.isFinishing());
        assertNull(Screens.nextStarted());
    }

    /**
     * scoresum 14 over scorenum 3 is 4.666…, shown as 4.67分; type 1 and sex 1 show 全民叮叮 and 男.
     * guideBean is then set directly through Gson's lenient parsing, which accepts the unquoted
     * keys and ''. Each empty or zero age, including -0.0, shows 未设置, and with no score fields the
     * score shows 5分.
     */
    @Test
    public void personInfoShowsGuide() {
        State.Guide g = guide();
        g.type = 1;
        g.sex = 1;
        g.age = "30";
        g.scorenum = 3;
        g.scoresum = 14;
        settings().findViewById(R.id.ll_person_info).performClick();
        PersonInfoActivity p = Screens.next(PersonInfoActivity.class);
        assertEquals("王导 全民叮叮 4.67分 男 30 " + P,
                texts(p, R.id.tv_name, R.id.tv_guide_type, R.id.tv_score, R.id.tv_sex, R.id.tv_age, R.id.tv_phone));
        for (String age : new String[] {"''", "0.0", "-0.0"}) {
            Constant.guideBean = new Gson().fromJson("{type:0,sex:2,age:" + age + "}", GuideBean.class);
            p = open(PersonInfoActivity.class);
            assertEquals("专业导游 5分 女 未设置", texts(p, R.id.tv_guide_type, R.id.tv_score, R.id.tv_sex, R.id.tv_age));
        }
    }

    @Test
    public void feedbackGoesToBugtags() {
        FeedbackActivity f = open(FeedbackActivity.class);
        // Existing feedbacks are counted so the new one is read at index n. An empty post only
        // toasts and keeps the screen open.
        int n = Bugtags.getFeedbacks().size();
        f.findViewById(R.id.postButton).performClick();
        assertEquals("请输入内容", getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.inputText)).setText("地图不显示");
        assertFalse(f.isFinishing());
        f.findViewById(R.id.postButton).performClick();
        assertEquals("反馈已发布", getTextOfLatestToast());
        assertEquals("地图不显示", Bugtags.getFeedbacks().get(n));
        assertTrue(f.isFinishing());
    }

    @Test
    public void contactUsShowsItsTitle() {
        assertEquals("联系我们", texts(open(ContactUsActivity.class), R.id.tv_title));
    }

    @Test
    public void aboutShowsGuidePagesAgain() {
        // With the first-open flag cleared, guide pages reached from About finish only themselves
        // at the last of four pages. They start nothing, and About stays open.
        SettingUtil.setIsFirstOpen(app, false);
        AboutActivity a = open(AboutActivity.class);
        assertEquals("版本号：V1.0", texts(a, R.id.tv_version));
        a.findViewById(R.id.ll_guide).performClick();
        StartActivity start = Screens.next(StartActivity.class);
        ViewPager pager = (ViewPager) start.findViewById(R.id.guidance_pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertTrue(start.isFinishing());
        assertFalse(a.isFinishing());
        assertNull(Screens.nextStarted());
    }

    @Test
    public void inviteSharesPhoneAsCode() {
        guide();
        login(P, "pw").findViewById(R.id.btn_invite).performClick();
        InviteActivity inv = Screens.next(InviteActivity.class);
        assertEquals(P, texts(inv, R.id.tv_invite_code));
        inv.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser. The send intent inside its EXTRA_INTENT carries text ending in
        // the invite code, which is the guide's phone.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("邀请码：" + P));
    }

    @Test
    public void loginLinksOpenRegistration() {
        // Register opens the quick-register web page. Each of the two icons runs third-party
        // registration and success, then returns to a fresh login screen that the next icon uses.
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        assertTrue(page(Screens.next(RegisterQuicklyActivity.class)).endsWith("/register/h5/step1.cgi"));
        for (int id : new int[] {R.id.imageQQ, R.id.imageWX}) {
            login.findViewById(id).performClick();
            Screens.next(RegisterThirdActivity.class).findViewById(R.id.btnRegister).performClick();
            Screens.next(RegisterSuccessActivity.class).findViewById(R.id.btnLogin).performClick();
            login = Screens.next(LoginActivity.class);
        }
    }

    @Test
    public void guideApplyOpensWebForm() {
        ArrayList<View> button = new ArrayList<View>();
        // The apply button is found by its visible text rather than by an id.
        open(GuideApply.class).getWindow().getDecorView().findViewsWithText(button, "申请成为导游", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        assertTrue(page(Screens.next(GuideApplyWeb.class)).contains("/apply/"));
    }
}
