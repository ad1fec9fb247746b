// Stand-in for Play Services ads (not served): banner sizes in dp.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
