/*
 * Contact-us screen: it sets the layout and the title, and both view hooks stay empty because
 * nothing on it is looked up or listens for taps.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

/**
 * 联系我们: the title bar and the screen's text.
 */
public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_us);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("联系我们");
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void initView() {
    }
}
