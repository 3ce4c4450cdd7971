package com.tencent.android.tpush;

/**
 * Stand-in for XG push's result of a notification that was shown;
 * the app's receiver only takes it in a callback's signature.
 */
public class XGPushShowedResult {
}
