// Stand-in for Play Services ads (not served): a full-screen ad that never loads (onAdFailedToLoad, isLoaded() false).
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setAdUnitId(String id) {
	}

	public void loadAd(AdRequest request) {
		AdRequest.deliverNoFill(adListener);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
