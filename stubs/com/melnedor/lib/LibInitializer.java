// Stand-in for the maker's ad/exit-screen library (com.melnedor.lib, not served): nothing to set up here.
package com.melnedor.lib;

import android.app.Activity;

public class LibInitializer {

	public static void init(Activity activity) {
	}
}
