/*
 * Two static helpers: one reads this app's own version code from the package manager, and the
 * other opens an apk file with the system installer.
 */
package top.talvenia.guide.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class AppUtil {

    /**
     * The installed version code, or 0 when it cannot be read.
     */
    public static int getCurrentVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("guide_debug", "读取版本号失败", e);
            return 0;
        }
    }

    /**
     * Hands the apk to the system installer.
     */
    public static void installPkg(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // A new task is required when the context is not an activity, such as an application or
        // service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
