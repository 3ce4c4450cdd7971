/*
 * Picks an app storage directory named after rootPath and caches it for the life of the process.
 * When external storage is mounted, it tries a fixed list of SD card mount points in order and
 * keeps the first one where the directory exists after mkdirs. Otherwise, it creates the directory
 * under the internal files dir.
 */
package top.talvenia.guide.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {
    private static String basePath = null;
    private final static String rootPath = "DingDingDaoYou_guide";

    public static String getRootStorePath(Context context) {
        if (basePath != null) {
            return basePath;
        }

        // Internal-storage default. It remains the result when no mount point in the list yields a
        // directory.
        basePath = context.getFilesDir().getPath() + File.separator + rootPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            String[] strs = {"/sdcard", "/mnt/sdcard",
                    "/mnt/sdcard2", "/mnt/ext_sdcard", "/storage/sdcard0",
                    "/storage/sdcard1", "/mnt/sdcard/tencent",Environment.getExternalStorageDirectory().getAbsolutePath()};
            for (int i = 0; i < strs.length; i++) {
                String path = strs[i] + File.separator + rootPath;
                File f = new File(path);
                f.mkdirs();
                if (f.exists()) {
                    basePath = path;
                    break;
                }
            }
        } else {
            File file = new File(basePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return basePath;
    }
}
