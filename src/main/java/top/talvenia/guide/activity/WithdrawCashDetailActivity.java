/*
 * Shows the withdrawn amount from the "money" extra with a "￥" prefix. Its one button moves on to
 * WithdrawCashProgressActivity and closes this screen.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

public class WithdrawCashDetailActivity extends BaseActivity implements View.OnClickListener {

    Button btnSubmit;
    TextView tv_cash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdraw_cash_detail);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("提现详情");
    }

    @Override
    protected void findViewById() {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        tv_cash = (TextView) findViewById(R.id.tv_cash);
    }

    @Override
    protected void initView() {
        // A missing "money" key gives 0.0, which is shown as "￥0.0"; a value of 12.5 is shown as
        // "￥12.5".
        double money = getIntent().getExtras().getDouble("money", 0);

        tv_cash.setText("￥" +money);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSubmit:
                // finish is called after openActivity, which removes this screen from the back
                // stack.
                openActivity(WithdrawCashProgressActivity.class);
                finish();
                break;
        }

    }
}
