package top.talvenia.guide.base;

import android.app.Application;

import com.lidroid.xutils.BitmapUtils;

import top.talvenia.guide.util.BitmapHelp;

/**
 * The app's Application: hands out the one BitmapUtils every screen loads pictures with.
 */
public class BaseApplication extends Application {

	public BitmapUtils getBitmapUtils() {
		return BitmapHelp.getBitmapUtils(this);
	}
}
