/*
 * Withdrawal screen. initView shows the amount passed in the "money" extra, and the submit button
 * opens a confirmation dialog showing the payout account and name from Constant.guideBean.
 * Confirming sends the withdrawal request. On result code 0 the amount is passed on to
 * WithdrawCashDetailActivity and this screen finishes.
 */
package top.talvenia.guide.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.bean.CashBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

public class WithdrawCashActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_weixin, ll_zhifubao;
    private Button btnSubmit;
    private ImageView image_check_wx, image_check_zfb;
    private Dialog dialog;
    private TextView tv_cash;
    /**
     * The amount from the starting intent. It is shown here and forwarded unchanged to the detail
     * screen after a successful request.
     */
    private double money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdraw_cash);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("提现");
    }

    @Override
    protected void findViewById() {
        image_check_wx = (ImageView) findViewById(R.id.image_check_wx);
        image_check_zfb = (ImageView) findViewById(R.id.image_check_zfb);
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_zhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        tv_cash = (TextView) findViewById(R.id.tv_cash);
    }

    @Override
    protected void initView() {
        // A missing "money" extra shows 0; a double prints as, for example, "12.5元".
        money = getIntent().getExtras().getDouble("money", 0);
        tv_cash.setText(money + "元");

        // Only the ll_zhifubao row and the submit button have this activity as their click
        // listener.
        ll_zhifubao.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                showDialog();
                break;
            case R.id.ll_zhifubao:
                // Shows the check mark on that row; nothing in this class hides it again.
                image_check_zfb.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void showDialog() {
        // A new dialog is built on each tap and stored in the field so that its inner listeners
        // can dismiss it.
        dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_withdraw, null);
        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        Button btn_close = (Button) view.findViewById(R.id.btn_close);
        TextView tv_account = (TextView) view.findViewById(R.id.tv_account);
        TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
        // The account and name are read from Constant.guideBean, so that bean must be set before
        // this dialog opens.
        tv_account.setText(Constant.guideBean.getAlpayaccount());
        tv_username.setText(Constant.guideBean.getAlpayname());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the request is sent, so the request runs with no
                // dialog on screen.
                checkoutMoney();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 提现
     */
    private void checkoutMoney() {
        try {
            Http http = new Http();
            // Sends the saved "phone" and "ticket_loginversion" values, with 0 as the third
            // argument. The callback reacts only to code 0; any other code leaves the user on this
            // screen.
            http.submitDrawbackRequest(getSave("phone"), getSave("ticket_loginversion"), 0, this, new HttpCallBack() {
                @Override
                public void callback(ModelResult mResult) {
                    switch (mResult.getCode()) {
                        case 0:
                            // The result is parsed as a CashBean, but the next screen receives
                            // only the local money value.
                            CashBean cashBean = mResult.fromJson(new TypeToken<CashBean>() {
                            }.getType());

                            Bundle bundle = new Bundle();
                            bundle.putDouble("money", money);
                            openActivity(WithdrawCashDetailActivity.class, bundle);
                            // finish is called after openActivity, so pressing back on the detail
                            // screen does not return here.
                            finish();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // Failures while sending are printed and dropped; nothing is shown to the user.
            e.printStackTrace();
        }
    }
}
