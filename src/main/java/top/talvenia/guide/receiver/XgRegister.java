/*
 * Static wrappers around XGPushManager that bind the device to an account, unbind it, or force it
 * offline by binding it to a fixed account. Each call is asynchronous, and its outcome reaches
 * only the callbacks, which at most write a debug log.
 */
package top.talvenia.guide.receiver;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

public class XgRegister {
	private static final String LOG_TAG = XgRegister.class.getSimpleName();
	/**
	 * Account that forceOfflineXG registers under in place of a real user's account.
	 */
	private static final String XG_UNREGISTER_FLAG = "*";

	/**
	 * 信鸽设备绑定
	 * 
	 * @param context
	 * @param account
	 */
	public static void registerXG(Context context, final String account) {
		// 注册并设置账户
		XGPushManager.registerPush(context, account, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object o, int flag) {
				if (o != null) {
					try {
						// A result that is not a String throws ClassCastException here, and the
						// catch below logs it together with the object's text.
						String xgToken = (String) o;

						if (xgToken != null && (!xgToken.trim().equals(""))) {
						} // end xgToken
					} catch (Exception e) {
						Log.d(LOG_TAG, "解析信鸽数据失败, O的值为：" + o.toString());
					}// end try catch
				} // end o != null
			}

			@Override
			public void onFail(Object o, int code, String s) {
				Log.d(LOG_TAG, String.format("信鸽注册失败!原因是:%s, %d, %s", o.toString(),
						code, s));
			}
		});

	}

	/**
	 * 信鸽取消注册
	 * 
	 * @param context
	 * @param account
	 */
	public static void unRegisterXG(Context context, final String account) {
		XGPushManager.unregisterPush(context, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object o, int flag) {

			}

			@Override
			public void onFail(Object o, int errCode, String msg) {

			}
		});
	}

	/**
	 * 强制从信鸽推送中下线
	 * 
	 * @param context
	 */
	public static void forceOfflineXG(Context context) {
		// Reuses registerXG with the offline account rather than calling unRegisterXG, so a
		// failure is logged by the same onFail callback.
		registerXG(context, XG_UNREGISTER_FLAG);
	}
}
