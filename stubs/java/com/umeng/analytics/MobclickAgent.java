package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's agent (the served jars lack onError(Context)). Nothing is
 * sent anywhere: each call only writes a line to the log.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** Called once per screen to catch its crashes. **/
	public static void onError(Context context) {
		Log.i(TAG, "onError " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " : " + label);
	}
}
