package top.talvenia.guide.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

/**
 * 联系我们: the customer service number; tapping its row opens the dialer with it.
 */
public class ContactUsActivity extends BaseActivity {

    private static final String SERVICE_PHONE = "YOUR_SERVICE_PHONE";

    private LinearLayout ll_service_phone;
    private TextView tv_service_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_us);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("联系我们");
    }

    @Override
    protected void findViewById() {
        ll_service_phone = (LinearLayout) findViewById(R.id.ll_service_phone);
        tv_service_phone = (TextView) findViewById(R.id.tv_service_phone);
    }

    @Override
    protected void initView() {
        tv_service_phone.setText(SERVICE_PHONE);
        ll_service_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer; the guide places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE));
                startActivity(intent);
            }
        });
    }
}
