// Stand-in for the maker's ad/exit-screen library (com.melnedor.lib, not served): it has no exit screen to show,
// so the app shows its own exit dialog; the finish request flag is kept for the app's exit check.
package com.melnedor.lib;

import android.app.Activity;

public class LibManager {

	public static String language;
	private static boolean finishRequested;

	public static boolean showExitScreen(Activity activity, int type, String adId, String appName) {
		return false;
	}

	public static boolean isFinishRequested() {
		return finishRequested;
	}

	public static void setFinishRequested(boolean requested) {
		finishRequested = requested;
	}
}
