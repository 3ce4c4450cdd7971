/*
 * Signs a guide in. initView wipes the saved session and closes other activities, and btnClick
 * checks the two fields and sends the login request. A successful reply stores the ticket, the
 * ticket joined with the login version, and the phone, then opens the main screen. The other links
 * open registration, password recovery or third-party registration.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import top.talvenia.guide.R;
import top.talvenia.guide.base.AppManager;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.base.Constant;
import top.talvenia.guide.bean.AccessKeyBean;
import top.talvenia.guide.bean.GuideBean;
import top.talvenia.guide.bean.LoginBean;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText loginaccount, loginpassword;
	private TextView tv_register, tv_forgetPswd;
	private ImageView imageQQ, imageWX;
	private String phone, passWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViewById() {
		loginaccount = (EditText) findViewById(R.id.loginaccount);
		loginpassword = (EditText) findViewById(R.id.loginpassword);
		tv_forgetPswd = (TextView) findViewById(R.id.tv_forgetPswd);
		tv_register = (TextView) findViewById(R.id.tv_register);

		imageQQ = (ImageView) findViewById(R.id.imageQQ);
		imageWX = (ImageView) findViewById(R.id.imageWX);
	}

	@Override
	protected void initView() {
		// 设置为第一次登录
		setSave("isFirstLogin", "");
		setSave("ticket_loginversion", null);
		setSave("phone", null);
		setSave("password", null);
		AppManager.killOtherActivity(this);
		tv_title.setText("登录");
		image_title_left.setVisibility(View.GONE);

		tv_register.setOnClickListener(this);
		tv_forgetPswd.setOnClickListener(this);
		imageQQ.setOnClickListener(this);
		imageWX.setOnClickListener(this);
	}

	/**
	 * Checks that neither field is empty, toasting about the first one that is, then logs in; a
	 * reply with any code other than 0 leaves the screen unchanged.
	 */
	public void btnClick(View v) {
		phone = loginaccount.getText().toString();
		passWord = loginpassword.getText().toString();

		if (phone.equals("")) {
			DisPlayToast("用户名不能为空!");
		} else if (passWord.equals("")) {
			DisPlayToast("密码不能为空!");
		} else {
			try {
				new Http().loginFirst(phone, passWord, this,
						new HttpCallBack() {

							@Override
							public void callback(ModelResult result) {
								if (result.getCode() == 0) {
									LoginBean bean = result
											.fromJson(new TypeToken<LoginBean>() {
											}.getType());
									GuideBean guideBean = bean.getGuide();
									setSave("isFirstLogin", "true");
									setSave("ticket", bean.getTicket());
									// ticket_loginversion is the ticket with the guide's login
									// version appended; other screens send it together with phone
									// on their requests.
									setSave("ticket_loginversion",
											bean.getTicket()
													+ guideBean
															.getLogin_version());
									setSave("phone", phone);
									// version is set to 1 only when nothing is stored, so an
									// existing value survives a new login.
									if (getSave("version") == null
											|| "".equals(getSave("version"))) {
										setSave("version", "1");
									}
									// The guide bean is kept in a static field of Constant so it
									// is still available after the screen changes.
									Constant.guideBean = guideBean;
									openActivity(MainActivity.class);
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 获取密钥
	private void getAccessKey() {
		// Asks the server for a key for the current phone and, on success, stores its version and
		// key in static fields of Constant.
		try {
			new Http().getAccessKey(phone, this, new HttpCallBack() {

				@Override
				public void callback(ModelResult result) {
					if (result.getCode() == 0) {
						AccessKeyBean bean = result
								.fromJson(new TypeToken<AccessKeyBean>() {
								}.getType());
						Constant.ver = bean.getVer();
						Constant.key = bean.getKey();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:// 注册
			openActivity(RegisterQuicklyActivity.class);
			break;
		case R.id.tv_forgetPswd:// 忘记密码
			openActivity(FindPswdActivity.class);
			break;
		// QQ and WeChat lead to the same third-party registration screen.
		case R.id.imageQQ:// QQ登录
		case R.id.imageWX:// 微信登录
			openActivity(RegisterThirdActivity.class);
			break;
		}

	}

}
