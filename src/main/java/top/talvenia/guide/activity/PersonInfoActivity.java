/*
 * Shows the logged-in guide's profile from the GuideBean held in Constant.guideBean. onCreate sets
 * the layout and title, findViewById binds the head image and nine text views, and initView copies
 * the bean's values into them. When Constant.guideBean is null, initView skips all of this and the
 * views keep their layout contents. getPersonalInfomation can fetch the profile from the server
 * with the saved phone and ticket and store the parsed result in the guideBean field, but initView
 * reads only the shared Constant.guideBean.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.base.BaseApplication;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.bean.GuideBean;
import top.talvenia.guide.bean.LoginBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

public class PersonInfoActivity extends BaseActivity{

    private GuideBean guideBean;
    private ImageView guide_head;
    private TextView tv_name, tv_guide_type, tv_score,
            tv_payaccount, tv_payname, tv_sex, tv_age, tv_phone, tv_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; tv_title is inherited from BaseActivity and is
        // only touched after super.onCreate has returned.
        setContentView(R.layout.activity_person_info);
        super.onCreate(savedInstanceState);

        //设置标题
        tv_title.setText("个人资料");
    }

    @Override
    protected void findViewById() {
        guide_head = (ImageView) findViewById(R.id.guide_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_guide_type = (TextView) findViewById(R.id.tv_guide_type);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_payaccount = (TextView) findViewById(R.id.tv_payaccount);
        tv_payname = (TextView) findViewById(R.id.tv_payname);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_email = (TextView) findViewById(R.id.tv_email);
    }

    /**
     * 个人资料请求
     */
    public void getPersonalInfomation(){
        try {
            Http http = new Http();
            // Both credentials come from getSave under the keys "phone" and "ticket". The callback
            // receives the server's ModelResult and handles only code 0, so any other code leaves
            // guideBean unchanged.
            http.getPersonalInfomation(getSave("phone"), getSave("ticket"), this, new HttpCallBack() {
                @Override
                public void callback(ModelResult mResult) {
                    switch (mResult.getCode()) {
                        case 0:
                            guideBean = mResult.fromJson(new TypeToken<LoginBean>() {
                            }.getType());

                            break;
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are printed and otherwise
            // dropped, so the screen simply stays as it is.
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        // The view is filled from the shared bean, not from the result of this class's own
        // request.
        guideBean = Constant.guideBean;
        if(guideBean != null){
            BaseApplication app = (BaseApplication) getApplicationContext();
            BitmapUtils bitmapUtils = app.getBitmapUtils();
            // Any image that fails to load falls back to default_guide_head.
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_guide_head);

            try {
                // A load is only started for a non-null, non-empty picture URL. Any exception from
                // it is swallowed so that the text fields below are still filled.
                if(guideBean.getGuide_head_pic() != null && !"".equals(guideBean.getGuide_head_pic())){
                    bitmapUtils.display(guide_head, guideBean.getGuide_head_pic());
                    Log.d("lanlan", "image_guide_pic===" + guideBean.getGuide_head_pic());
                }
            }catch (Exception e){

            }
            tv_name.setText(guideBean.getName());

            // Type 1 shows "全民叮叮"; every other value shows "专业导游".
            tv_guide_type.setText(guideBean.getType() == 1 ? "全民叮叮" : "专业导游");

            // The average is scoresum divided by scorenum, shown to two decimals; for example, 47
            // over 10 ratings gives "4.70分". With no ratings the division is skipped and "5分" is
            // shown.
            if(guideBean.getScorenum() != 0) {
                double averageScore = guideBean.getScoresum() / (double)guideBean.getScorenum();
                String mScore = String.format("%.2f", averageScore);
                tv_score.setText(mScore + "分");
            }else{
                tv_score.setText("5分");
            }
            tv_payaccount.setText(guideBean.getAlpayaccount());
            tv_payname.setText(guideBean.getAlpayname());
            // Sex 1 shows "男"; any other value shows "女".
            tv_sex.setText(guideBean.getSex() == 1 ? "男" : "女");
            tv_age.setText(guideBean.getAge() + "");
            // The age is written first and then replaced with "未设置" when it is empty, "0.0" or
            // "-0.0", so an unset age never shows as a number.
            if(TextUtils.isEmpty(guideBean.getAge()) || "0.0".equals(guideBean.getAge()) || "-0.0".equals(guideBean.getAge())){
                tv_age.setText("未设置");
            }
            tv_phone.setText(guideBean.getPhone());
            tv_email.setText(guideBean.getEmail());
        }

    }

}
