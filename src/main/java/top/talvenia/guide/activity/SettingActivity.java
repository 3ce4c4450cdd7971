/*
 * Settings menu. Four rows open the profile, feedback, contact and about screens, and the logout
 * button opens a dialog with two choices: log in again or exit the app. The activity itself is the
 * single click listener and tells the five views apart by id.
 */
package top.talvenia.guide.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import top.talvenia.guide.R;
import top.talvenia.guide.base.AppManager;
import top.talvenia.guide.base.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ll_feedback, ll_contact_us, ll_person_info, ll_about;
    private Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("设置");
    }

    @Override
    protected void findViewById() {
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_contact_us = (LinearLayout) findViewById(R.id.ll_contact_us);
        ll_person_info = (LinearLayout) findViewById(R.id.ll_person_info);
        ll_about = (LinearLayout) findViewById(R.id.ll_about);
        btnLogout = (Button) findViewById(R.id.btnLogout);


    }

    @Override
    protected void initView() {
        ll_feedback.setOnClickListener(this);
        ll_contact_us.setOnClickListener(this);
        ll_person_info.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        // This button only opens the dialog; the logout and exit actions live on the dialog's own
        // buttons.
        btnLogout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_person_info: //个人资料
                openActivity(PersonInfoActivity.class);
                break;
            case R.id.ll_feedback: //意见反馈
                openActivity(FeedbackActivity.class);
                break;
            case R.id.ll_contact_us: //联系我们
                openActivity(ContactUsActivity.class);
                break;
            case R.id.ll_about: //关于
                openActivity(AboutActivity.class);
                break;
            case R.id.btnLogout: //退出登录
                showDialogLogoutTip();
                break;
        }

    }

    /**
     * 显示退出登录提示框
     */
    private void showDialogLogoutTip(){
        // A fresh dialog is built from dialog_logout_tip on each tap, using the custom dialog
        // style. It is final so the anonymous listeners below can dismiss it.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout_tip, null);
        Button btnLogout = (Button) view.findViewById(R.id.btnLogout);
        Button btnExit = (Button) view.findViewById(R.id.btnExit);

        // This btnLogout is the dialog's own button, found in the inflated view; it shadows the
        // field with the same name.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first and then LoginActivity is opened; this settings
                // screen is not finished here.
                openActivity(LoginActivity.class);
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The other choice passes this activity to AppManager.AppExit.
                AppManager.AppExit(SettingActivity.this);
            }
        });

        dialog.setContentView(view);
        // Touching outside the dialog closes it without taking either action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }
}
