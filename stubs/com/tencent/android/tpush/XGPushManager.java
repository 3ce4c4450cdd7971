package com.tencent.android.tpush;

import android.content.Context;

import com.tencent.android.tpush.service.b.a;
import com.tencent.android.tpush.service.b.d;

/**
 * Stand-in for XG push's XGPushManager: binds this device to an account (or unbinds it). The work
 * is posted to the main thread (service.b.d posts service.b.e, which ends in a.finishBind), and
 * the callback's onSuccess gets the device token.
 */
public class XGPushManager {

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        new d(account, callback).post();
    }

    // Unbinding is the same flow with no account.
    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        new d(null, callback).post();
    }

    /** The account bound by the last finished registerPush, null after unregisterPush. */
    public static String getRegisteredAccount() {
        return a.getAccount();
    }
}
