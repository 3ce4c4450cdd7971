/*
 * Lazily builds one shared xUtils BitmapUtils. Only the first call's context ever reaches its
 * constructor, and later contexts are ignored.
 */
package top.talvenia.guide.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	// 这个单利模式可以把BitmapUtils传递的上下文置为全局变量
	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {

			bitmapUtils = new BitmapUtils(appContext);

		}
		return bitmapUtils;
	}

}
