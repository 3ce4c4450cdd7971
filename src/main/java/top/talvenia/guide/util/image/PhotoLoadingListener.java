package top.talvenia.guide.util.image;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Listener for photo loading process.
 */
public interface PhotoLoadingListener {
    /**
     * Is called when image loading task was sent to Loader and will be
     * executed soon
     *
     * @param uri  Uri of the image which loading task was created for
     * @param view View for image
     */
    void onLoadingStarted(String uri, View view);

    /**
     * Is called when an error was occurred during image loading
     *
     * @param uri        Uri of the image which loading task was created for
     * @param view       View for image
     * @param failReason {@linkplain FailReason Info} for failure
     */
    void onLoadingFailed(String uri, View view, FailReason failReason);

    /**
     * Is called when image is loaded successfully.
     *
     * @param uri         Uri of the image which loading task was created for
     * @param view        View for image
     * @param loadedImage Bitmap of loaded and decoded image
     */
    void onLoadingComplete(String uri, View view, Bitmap loadedImage);

    /**
     * Is called when image loading task was cancelled.
     *
     * @param uri  Uri of the image which loading task was created for
     * @param view View for image
     */
    void onLoadingCancelled(String uri, View view);
}
