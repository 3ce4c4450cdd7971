package top.talvenia.guide.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

/**
 * 关于: the version and a row that shows the guide pages again.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_version;
    private LinearLayout ll_guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("关于");
    }

    @Override
    protected void findViewById() {
        tv_version = (TextView) findViewById(R.id.tv_version);
        ll_guide = (LinearLayout) findViewById(R.id.ll_guide);
    }

    @Override
    protected void initView() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText("版本号：V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ll_guide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_guide: //功能介绍
                // Entered from here, StartActivity always shows its pages and only finishes at the
                // last one, coming back to this screen.
                Intent intent = new Intent(this, StartActivity.class);
                intent.putExtra(StartActivity.ENTER_FLAG, true);
                startActivity(intent);
                break;
        }
    }
}
