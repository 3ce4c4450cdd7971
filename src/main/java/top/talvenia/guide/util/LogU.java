/*
 * Thin android.util.Log wrapper: errors always log with a prefix, and debug lines log only while
 * IS_DEBUG_LOG is set.
 */
package top.talvenia.guide.util;

import android.util.Log;

public class LogU {
    public static boolean IS_DEBUG_LOG = false;

    public static void e(String usageFlag, String info) {
        Log.e(usageFlag, "error info:\n" + info);
    }

    public static void d(String usageFlag, String info) {
        if (IS_DEBUG_LOG){
            Log.d(usageFlag, info);
        }
    }
}
