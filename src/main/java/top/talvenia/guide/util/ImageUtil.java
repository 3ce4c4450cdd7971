package top.talvenia.guide.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Writes the bitmap to file as a JPEG, lowering the quality in steps of 10 (down to 10) until
     * it is no larger than maxKb.
     */
    public static void compressBmpToFile(Bitmap bmp, File file, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxKb && quality > 10) {
            baos.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.e("guide_debug", "保存图片失败：" + file.getPath(), e);
        }
    }

    /**
     * Shows the image at uri (e.g. "file://" + path) in imageView through Universal Image Loader,
     * decoded for a bound x bound box and turned by its EXIF orientation when rotate is set;
     * listener may be null.
     */
    public static void loadImage(String uri, ImageView imageView, int bound, boolean rotate, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        imageLoader.displayImage(uri, new ImageViewAware(imageView), new DisplayImageOptions.Builder()
                .considerExifParams(rotate).build(), new ImageSize(bound, bound), listener, null);
    }
}
