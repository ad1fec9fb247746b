// Stand-in for Play Services ads (not served): an ad request, built but never sent.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	// No ad service here: every load ends with "no fill", delivered on the main thread
	static void deliverNoFill(final AdListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
		}
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
