/*
 * On each broadcast it moves push registration to the offline account through XgRegister, then
 * starts ForceOfflineActivity.
 */
package top.talvenia.guide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import top.talvenia.guide.activity.ForceOfflineActivity;

public class ForceOfflineReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent forceOfflineIntent = new Intent(context, ForceOfflineActivity.class);
		// A receiver's context has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		forceOfflineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		XgRegister.forceOfflineXG(context);
		context.startActivity(forceOfflineIntent);
	}

}
