package top.talvenia.guide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

/**
 * 注册成功: the account is created, the guide goes on to log in with it.
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_success);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("注册成功");
    }

    @Override
    protected void findViewById() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
    }

    @Override
    protected void initView() {
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // LoginActivity closes the register screens still open behind it.
                openActivity(LoginActivity.class);
                break;
        }
    }
}
