/*
 * Reads and writes one boolean in the private preference file "setting", which reads as true until
 * a value has been saved.
 */
package top.talvenia.guide.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtil {
    private static final String SETTING_NAME = "setting";
    private static final String KEY_IS_FIRST_OPEN = "is_first_open";

    /**
     * True until setIsFirstOpen(context, false) is saved.
     */
    public static boolean getIsFirstOpen(Context context) {
        return context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_IS_FIRST_OPEN, true);
    }

    public static void setIsFirstOpen(Context context, boolean isFirstOpen) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_FIRST_OPEN, isFirstOpen);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }
}
