package top.talvenia.guide.activity;

import android.os.Bundle;
import android.os.Handler;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

/**
 * 欢迎页: shown for a moment on every start after the guide pages, then opens MainActivity, which
 * itself opens LoginActivity when nobody is logged in.
 */
public class WelcomeActivity extends BaseActivity {

    private static final int DELAY = 2000;

    private Handler handler = new Handler();

    private Runnable toMain = new Runnable() {
        @Override
        public void run() {
            openActivity(MainActivity.class);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {
        handler.postDelayed(toMain, DELAY);
    }

    /**
     * Back during the splash closes it without opening the main screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(toMain);
    }
}
