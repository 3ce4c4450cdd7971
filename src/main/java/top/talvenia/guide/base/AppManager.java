package top.talvenia.guide.base;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps every open screen so they can be closed together: screens add themselves in onCreate and
 * call killActivity in onDestroy.
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Closes the screen and drops it from the stack. Screens also call this from onDestroy, where
	 * they are already going away, so only a live screen is finished.
	 */
	public static void killActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		}
	}

	/**
	 * Closes every screen but the given one, which stays the only one kept.
	 */
	public static void killOtherActivity(Activity activity) {
		for (Activity other : activityStack) {
			if (other != activity && !other.isFinishing()) {
				other.finish();
			}
		}
		activityStack.clear();
		activityStack.add(activity);
	}

	/**
	 * 退出应用：关闭所有界面
	 */
	public static void AppExit(Context context) {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
