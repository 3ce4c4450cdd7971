package com.bugtags.library;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Bugtags feedback service: once started with an app key, it keeps every
 * feedback text sent to it.
 */
public class Bugtags {
    private static String appKey;
    private static final List<String> feedbacks = new ArrayList<String>();

    public static void start(String appKey, Application application, int invocationEvent) {
        Bugtags.appKey = appKey;
    }

    public static void sendFeedback(String text) {
        if (appKey == null) {
            Log.w("Bugtags", "not started, feedback dropped");
            return;
        }
        feedbacks.add(text);
    }

    /** The feedback texts sent so far. */
    public static List<String> getFeedbacks() {
        return Collections.unmodifiableList(feedbacks);
    }
}
