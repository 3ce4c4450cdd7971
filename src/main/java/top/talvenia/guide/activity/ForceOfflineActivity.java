package top.talvenia.guide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

/**
 * Opened by ForceOfflineReceiver when the server answers -10008: the account has logged in on
 * another device. Confirming drops the saved login and goes back to LoginActivity.
 */
public class ForceOfflineActivity extends BaseActivity {

    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_force_offline);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void findViewById() {
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    @Override
    protected void initView() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "isFirstLogin" empty means nobody is logged in, so MainActivity will not log in
                // again with the old ticket.
                setSave("isFirstLogin", "");
                setSave("ticket", null);
                setSave("ticket_loginversion", null);
                openActivity(LoginActivity.class);
                finish();
            }
        });
    }

    /**
     * The old login is no longer valid, so back must not return to the screens behind.
     */
    @Override
    public void onBackPressed() {
    }
}
