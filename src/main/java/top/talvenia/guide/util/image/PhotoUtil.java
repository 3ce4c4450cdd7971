/*
 * Resolves and caches app storage paths: a base directory on external storage when it is mounted,
 * otherwise under the internal files dir, plus an image subdirectory beneath it that is created on
 * first use. Both paths end with a separator, so file names can be appended directly.
 */
package top.talvenia.guide.util.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PhotoUtil {
    private static String photoPath;
    private static String filePath;

    public static String getPhotoPath(Context context) {
        // Once cached, the path keeps the base chosen on the first call, even if the storage state
        // changes later; mkdirs also creates that base.
        if (photoPath != null)
            return photoPath;
        photoPath = getFilePath(context) + "image" + File.separator;
        File f = new File(photoPath);
        if (!f.exists())
            f.mkdirs();
        return photoPath;
    }

    public static String getFilePath(Context context) {
        if (filePath != null && !"".equals(filePath))
            return filePath;

        if (existsSDCard()) {
            filePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator
                    + "top.talvenia.tourist" + File.separator;
        }
        else {
            filePath = context.getFilesDir().getAbsolutePath()
                    + File.separator + "top.talvenia.tourist"
                    + File.separator;
        }

        return filePath;
    }

    public static boolean existsSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
