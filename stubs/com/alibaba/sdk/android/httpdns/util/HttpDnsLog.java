/*
 * Messages go straight to logcat; isEnable is always true.
 */
package com.alibaba.sdk.android.httpdns.util;

import android.util.Log;

/**
 * Stand-in for the HttpDNS SDK's log: logcat lines, always enabled.
 */
public class HttpDnsLog {

    public static boolean isEnable() {
        return true;
    }

    public static void Logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void Logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printStackTrace(Throwable e) {
        e.printStackTrace();
    }
}
