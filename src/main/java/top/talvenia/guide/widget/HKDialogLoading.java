package top.talvenia.guide.widget;

import android.app.Dialog;
import android.content.Context;

import top.talvenia.guide.R;

/**
 * 网络请求时的加载框: a spinner with "加载中..." (layout dialog_loading).
 */
public class HKDialogLoading extends Dialog {

	public HKDialogLoading(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
	}
}
