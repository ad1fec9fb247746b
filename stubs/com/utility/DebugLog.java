// Stand-in for the private com.utility library: logging to logcat.
package com.utility;

import android.util.Log;

public class DebugLog {

	private static final String TAG = "DebugLog";

	public static void loge(Object message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void loge(Throwable error) {
		Log.e(TAG, String.valueOf(error), error);
	}

	public static void logd(String message) {
		Log.d(TAG, message);
	}
}
