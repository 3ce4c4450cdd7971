package com.alibaba.sdk.android.httpdns.util;

import android.util.Log;

/**
 * Stand-in for the HttpDNS SDK's log: logcat lines, always enabled.
 */
public class HttpDnsLog {
    private static final boolean enable = true;

    public static boolean isEnable() {
        return enable;
    }

    public static void Logd(String tag, String msg) {
        if (enable) {
            Log.d(tag, msg);
        }
    }

    public static void Logi(String tag, String msg) {
        if (enable) {
            Log.i(tag, msg);
        }
    }

    public static void Loge(String tag, String msg) {
        if (enable) {
            Log.e(tag, msg);
        }
    }

    public static void printStackTrace(Throwable e) {
        if (enable) {
            e.printStackTrace();
        }
    }
}
