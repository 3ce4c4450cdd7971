/*
 * Shows the "创建帐户" step of registration. Its only action is the register button, which opens
 * RegisterSuccessActivity without sending anything from this screen.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

/**
 * 创建账户
 */
public class RegisterThirdActivity extends BaseActivity implements View.OnClickListener{

    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_third);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("创建帐户");
        // The left title image is hidden and the left title button is shown in its place; both
        // views come from BaseActivity.
        image_title_left.setVisibility(View.GONE);
        btn_title_left.setVisibility(View.VISIBLE);

    }

    @Override
    protected void findViewById() {
        btnRegister = (Button) findViewById(R.id.btnRegister);
    }

    @Override
    protected void initView() {

        btnRegister.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap only moves on to RegisterSuccessActivity. finish is not called, so this screen
            // stays on the back stack.
            case R.id.btnRegister:
                openActivity(RegisterSuccessActivity.class);
                break;
        }
    }
}
