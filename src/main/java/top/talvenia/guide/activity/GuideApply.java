/*
 * Shows the guide-application screen. btnClick, which is public and takes a View so a layout
 * onClick attribute can call it, opens GuideApplyWeb. The view hooks are left empty.
 */
package top.talvenia.guide.activity;

import android.os.Bundle;
import android.view.View;

import top.talvenia.guide.R;
import top.talvenia.guide.base.BaseActivity;

public class GuideApply extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide_apply);
		super.onCreate(savedInstanceState);

		tv_title.setText("导游申请");
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}

	public void btnClick(View v) {
		openActivity(GuideApplyWeb.class);
	}

}
