package top.talvenia.guide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.base.Constant;

/**
 * 我要赚钱: the guide invites others to sign up as guides, with the guide's phone as the
 * invitation code, and shares the text through any app that takes ACTION_SEND.
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_invite_code, tv_invite_text;
    private Button btnShare;
    private String inviteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("我要赚钱");
    }

    @Override
    protected void findViewById() {
        tv_invite_code = (TextView) findViewById(R.id.tv_invite_code);
        tv_invite_text = (TextView) findViewById(R.id.tv_invite_text);
        btnShare = (Button) findViewById(R.id.btnShare);
    }

    @Override
    protected void initView() {
        // Opened from MainActivity after login, so Constant.guideBean is set.
        String phone = Constant.guideBean.getPhone();
        inviteText = "我在叮叮导游带游客出游赚钱，邀请你一起来做导游！注册时填写我的邀请码：" + phone;

        tv_invite_code.setText(phone);
        tv_invite_text.setText(inviteText);
        btnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare: //分享
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "叮叮导游邀请");
                intent.putExtra(Intent.EXTRA_TEXT, inviteText);
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
        }
    }
}
