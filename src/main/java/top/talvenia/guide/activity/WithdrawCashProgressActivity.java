/*
 * Loads the guide's withdrawal records once in initView and fills four text views from the first
 * record; an empty or missing list shows a toast instead.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.bean.DrawbackRecordBean;
import top.talvenia.guide.bean.DrawbackRecordListBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

/**
 * 提现进度: shows the guide's latest withdrawal record (getDrawbackRecord asks for one, from 0).
 */
public class WithdrawCashProgressActivity extends BaseActivity {

    /**
     * Filled only by setData, once the answer holds a record.
     */
    private TextView tv_cash, tv_account_type, tv_status, tv_datetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_withdraw_cash_progress);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("提现进度");
    }

    @Override
    protected void findViewById() {
        tv_cash = (TextView) findViewById(R.id.tv_cash);
        tv_account_type = (TextView) findViewById(R.id.tv_account_type);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_datetime = (TextView) findViewById(R.id.tv_datetime);
    }

    @Override
    protected void initView() {
        try {
            // The saved phone and ticket_loginversion identify the guide, and the answer arrives
            // in the callback below.
            new Http().getDrawbackRecord(getSave("phone"), getSave("ticket_loginversion"), this, new HttpCallBack() {
                @Override
                public void callback(ModelResult result) {
                    // A nonzero code leaves the screen's texts as the layout has them.
                    if (result.getCode() == 0) {
                        DrawbackRecordBean bean = result.fromJson(new TypeToken<DrawbackRecordBean>() {
                        }.getType());
                        List<DrawbackRecordListBean> records = bean.getRecords();
                        // A null list and an empty one are treated the same way.
                        if (records == null || records.size() == 0) {
                            DisPlayToast("暂无提现记录");
                        } else {
                            // Only the first record is shown; any others in the answer are
                            // ignored.
                            setData(records.get(0));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // An exception while sending the request is only logged, and the screen stays
            // unfilled.
            e.printStackTrace();
        }
    }

    private void setData(DrawbackRecordListBean record) {
        // Amounts come in hundredths, e.g. 12350 shows as "￥123.5".
        tv_cash.setText("￥" + record.getAmount() / 100.0);
        // Type 1 is WeChat, and every other value, not only 2, shows as Alipay.
        tv_account_type.setText(record.getType() == 1 ? "微信" : "支付宝");
        tv_datetime.setText(record.getDatetime());
        // A status other than 0, 1 or 2 leaves tv_status with the layout's text.
        switch (record.getStatus()) {
            case 0:
                tv_status.setText("审核中");
                break;
            case 1:
                tv_status.setText("已到账");
                break;
            case 2:
                tv_status.setText("提现失败，如有疑问请联系客服");
                break;
        }
    }
}
