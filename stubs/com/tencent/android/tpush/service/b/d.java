package com.tencent.android.tpush.service.b;

import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGIOperateCallback;

/**
 * Stand-in for part of XG push's service: one bind (account set) or unbind (account null) request,
 * run on the main thread by e.
 */
public class d {
    final String b;
    final XGIOperateCallback callback;

    public d(String account, XGIOperateCallback callback) {
        this.b = account;
        this.callback = callback;
    }

    public void post() {
        new Handler(Looper.getMainLooper()).post(new e(this));
    }
}
