/*
 * Collects free-text feedback and sends it through the Bugtags library, which is started here with
 * a fixed app id when the screen is created. Empty input only shows a prompt. Otherwise the text
 * is sent, a confirmation toast is shown and the screen closes.
 */
package top.talvenia.guide.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bugtags.library.Bugtags;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

	private static final String BUGTAGS_APP_ID = "YOUR_BUGTAGS_APP_ID";
	private Activity mContext;

	private EditText mEditText;
	private Button mBtnPostFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);

		Bugtags.start(BUGTAGS_APP_ID, getApplication(), 2);

		tv_title.setText("问题反馈");
		
		mContext = this;
	}

	@Override
	protected void findViewById() {
		mBtnPostFeedback = (Button) findViewById(R.id.postButton);
		mEditText = (EditText) findViewById(R.id.inputText);

	}

	@Override
	protected void initView() {
		mBtnPostFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String text = mEditText.getText().toString();
				// TextUtils.isEmpty only rejects null or zero-length text, so input made only of
				// spaces is still sent.
				if(TextUtils.isEmpty(text)){
					Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
				}else{
					Bugtags.sendFeedback(text);
					Toast.makeText(mContext, "反馈已发布", Toast.LENGTH_SHORT).show();
					mContext.finish();
				}
			}
		});
	}
}
