/*
 * Process-wide singleton front end that shows local photos in ImageViews. init creates a
 * PhotoLoaderEngine once. The shorter displayImage overloads fill in a placeholder listener and a
 * default configuration, and all of them funnel into the four-argument form, which hands the
 * request to the engine. Before init or after destroy, display calls do nothing.
 */
package top.talvenia.guide.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

import top.talvenia.guide.R;

public class PhotoLoader {
    public static final String TAG = PhotoLoader.class.getSimpleName();

    /**
     * Shared default listener. Its only effect is to show the placeholder drawable when loading
     * starts.
     */
    private final PhotoLoadingListener emptyListener = new SimplePhotoLoadingListener();
    private PhotoLoaderEngine engine;

    /**
     * Configuration for calls that pass none: bound 80, with EXIF rotation on.
     */
    private DisplayPhotoConfiguration displayPhotoConfiguration = new DisplayPhotoConfiguration.Builder().setBound(80).rotate().build();

    protected PhotoLoader() {
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile PhotoLoader instance = null;

    public static PhotoLoader getInstance() {
        if (instance == null) {
            synchronized (PhotoLoader.class) {
                if (instance == null) {
                    instance = new PhotoLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized and guarded by the null check, so repeat calls keep the first engine and its
     * context.
     */
    public synchronized void init(Context context) {
        if (engine == null) {
            engine = new PhotoLoaderEngine(context);
        }
    }

    public boolean isInited() {
        return engine != null;
    }

    public void displayImage(String imagePath, ImageView imageView) {
        displayImage(imagePath, imageView, this.emptyListener);
    }

    public void displayImage(String uri, ImageView imageView,
                             PhotoLoadingListener listener) {
        displayImage(uri, imageView, listener, displayPhotoConfiguration);
    }

    public void displayImage(String uri, ImageView imageView,
                             DisplayPhotoConfiguration displayPhotoConfiguration) {
        displayImage(uri, imageView, this.emptyListener,
                displayPhotoConfiguration);
    }

    public void displayImage(String imagePath, ImageView imageView,
                             PhotoLoadingListener listener, DisplayPhotoConfiguration displayPhotoConfiguration) {
        if (engine != null) {
            engine.loadPhoto(imagePath, imageView, listener, displayPhotoConfiguration);
        }
    }

    /**
     * Drops the engine. Until init runs again, display calls do nothing and isInited reports
     * false.
     */
    public void destroy() {
        engine = null;
    }

    public static class SimplePhotoLoadingListener implements
            PhotoLoadingListener {

        @Override
        public void onLoadingStarted(String imagePath, View view) {
            // The cast holds for calls from PhotoLoaderEngine, which passes on the ImageView it
            // was given.
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(R.drawable.image_place_hold);
        }

        @Override
        public void onLoadingFailed(String imagePath, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imagePath, View view,
                                      Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imagePath, View view) {
        }

    }
}
