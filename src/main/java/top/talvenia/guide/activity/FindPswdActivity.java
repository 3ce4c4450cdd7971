/*
 * Resets a forgotten password in two steps: first request an SMS code for the entered phone, then
 * submit the phone, code and new password. A successful code request starts a 60-second countdown
 * that keeps the code button unclickable. A successful reset shows a dialog whose button leads to
 * the login screen. Requests with a non-zero result code give no feedback on this screen.
 */
package top.talvenia.guide.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;
import top.talvenia.guide.network.Http;
import top.talvenia.guide.network.HttpCallBack;
import top.talvenia.guide.network.ModelResult;

public class FindPswdActivity extends BaseActivity implements View.OnClickListener {
	private Button btnSubmit;
	private Button btnCode;
	private EditText et_phone;
	private EditText et_code;
	private EditText et_new_pswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_pswd);
		super.onCreate(savedInstanceState);

		tv_title.setText("密码找回");
		image_title_left.setVisibility(View.GONE);
		btn_title_left.setVisibility(View.VISIBLE);
	}

	@Override
	protected void findViewById() {
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnCode = (Button) findViewById(R.id.btnCode);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_new_pswd = (EditText) findViewById(R.id.et_new_pswd);
	}

	@Override
	protected void initView() {
		btnSubmit.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		// The timer must exist before sendCode can succeed, because its callback calls
		// time.start(). It runs 60 seconds and ticks once per second.
		time = new TimeCount(60 * 1000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			resetPswd();
			break;
		case R.id.btnCode:
			sendCode();
			break;
		}
	}

	private void sendCode() {
		String phone = et_phone.getText().toString();
		// Only an empty field is rejected; the phone's format is left for the server to check.
		if ("".equals(phone)) {
			DisPlayToast("手机号不能为空！");
		} else {
			try {
				new Http().sendCode(phone, this, new HttpCallBack() {

					@Override
					public void callback(ModelResult result) {
						if (result.getCode() == 0) {
							DisPlayToast("发送验证码成功");
							// The countdown starts only on success, so after a failed request the
							// button stays usable.
							time.start();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void resetPswd() {
		String phone = et_phone.getText().toString();
		String code = et_code.getText().toString();
		String newPswd = et_new_pswd.getText().toString();
		// The fields are sent as typed, with no local check for empty or mismatched values.
		try {

			new Http().changePswd(phone, newPswd, code, this,
					new HttpCallBack() {

						@Override
						public void callback(ModelResult result) {
							if (result.getCode() == 0) {
								showDialog();
							}
						}
					});

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void showDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_find_pswd, null);

		Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openActivity(LoginActivity.class);
			}
		});
		dialog.setContentView(view);
		// Tapping outside does not close the dialog, so the user normally leaves through its
		// button to the login screen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	TimeCount time;

	/**
	 * Locks the code button during the countdown and restores it when the time is up.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnCode.setText("发送验证码");
			btnCode.setClickable(true);
			btnCode.setBackgroundResource(R.drawable.bg_blue_corner);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnCode.setClickable(false);
			// Integer division drops the remainder, so 42300 ms left shows "42秒".
			btnCode.setText(millisUntilFinished / 1000 + "秒");
			btnCode.setBackgroundColor(Color.parseColor("#969696"));
		}
	}
}
