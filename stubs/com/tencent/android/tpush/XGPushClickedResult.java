package com.tencent.android.tpush;

/**
 * Stand-in for XG push's result of a notification the user clicked;
 * the app's receiver only takes it in a callback's signature.
 */
public class XGPushClickedResult {
}
