package top.talvenia.guide.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import top.talvenia.guide.util.ImageUtil;

public class PhotoLoaderEngine {
    /**
     * Weak references let the garbage collector reclaim a bitmap once nothing else holds it, so
     * getCache can return null for a path already loaded, and the photo is then decoded again.
     */
    private Map<String, WeakReference<Bitmap>> cache = new HashMap<String, WeakReference<Bitmap>>();
    /**
     * Maps the view's hashCode to the latest path requested for it, so displayToView can tell
     * whether a result still belongs to a view that was reused, such as a recycled list row.
     */
    private Map<Integer, String> uriCacheForKey = new HashMap<Integer, String>();

    private Context context;

    public PhotoLoaderEngine(Context context) {
        this.context = context;
    }

    public void loadPhoto(String imagePath, ImageView imageView,
                          PhotoLoadingListener photoLoadingListener,
                          DisplayPhotoConfiguration displayPhotoConfiguration) {

        // Recorded before any display, because displayToView compares against this entry.
        uriCacheForKey.put(imageView.hashCode(), imagePath);
        // Runs before the cache check, so with the default listener the placeholder appears even
        // on a hit and is then replaced by displayToView.
        photoLoadingListener.onLoadingStarted(imagePath, imageView);

        Bitmap bitmap = getCache(imagePath);
        if (bitmap != null) {
            photoLoadingListener.onLoadingComplete(imagePath, imageView, bitmap);
            displayToView(imagePath, bitmap, imageView);
        } else {
            // On a cache miss the loader decodes the photo as the configuration asks; what it
            // loads is cached, and how it ends reaches the listener.
            ImageUtil.loadImage("file://" + imagePath, imageView, displayPhotoConfiguration.getBound(),
                    displayPhotoConfiguration.isToRotate(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String uri, View view, FailReason failReason) {
                            photoLoadingListener.onLoadingFailed(imagePath, view, failReason);
                        }

                        @Override
                        public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                            cache.put(imagePath, new WeakReference<Bitmap>(loadedImage));
                            photoLoadingListener.onLoadingComplete(imagePath, view, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String uri, View view) {
                            photoLoadingListener.onLoadingCancelled(imagePath, view);
                        }
                    });
        }
    }

    public Bitmap getCache(String uri) {
        WeakReference<Bitmap> bitmapRef = cache.get(uri);
        return bitmapRef != null ? bitmapRef.get() : null;
    }

    public void displayToView(String uri, Bitmap bitmap, ImageView imageView) {
        Integer viewKey = imageView.hashCode();
        String sourceUriOfView = uriCacheForKey.get(viewKey);

        // Sets the bitmap only when this view's latest request is the same path, so a stale result
        // for a view that has since asked for another photo is dropped.
        if (sourceUriOfView.equals(uri)) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
