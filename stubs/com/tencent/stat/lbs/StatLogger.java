package com.tencent.stat.lbs;

import android.util.Log;

/**
 * Stand-in for the LBS statistics SDK's logger: writes to logcat under one tag.
 */
public class StatLogger {
    private final String tag;

    public StatLogger(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void w(Throwable e) {
        Log.w(tag, e);
    }
}
