package com.tencent.android.tpush.service.b;

import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;

import java.util.UUID;

/**
 * Stand-in for part of XG push's service: keeps the account this device is bound to and its
 * device token, and answers the callback when a request from d has been run.
 */
public class a {
    private static String account;
    // One token per device (here: per process), made on first use.
    private static String token;

    public static String getAccount() {
        return account;
    }

    // Finishes a request: binds the account (null unbinds) and answers with the device token;
    // a non-null error fails it instead.
    static void finishBind(String account, XGIOperateCallback callback, String error) {
        if (error != null) {
            callback.onFail(account, -1, error);
            return;
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        a.account = account;
        Log.d("XGPush", "bind account: " + account + ", token: " + token);
        callback.onSuccess(token, 0);
    }
}
