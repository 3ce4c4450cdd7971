package com.tencent.android.tpush;

/**
 * Stand-in for XG push's operation callback: answers a register or unregister call.
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
