package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for xUtils 2's BitmapUtils: hands display on to Universal Image Loader, with the
 * configured failure image shown when a load fails.
 */
public class BitmapUtils {
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		this.loadFailedImage = resId;
		return this;
	}

	public void display(ImageView container, String uri) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(loadFailedImage)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(uri, container, options);
	}
}
