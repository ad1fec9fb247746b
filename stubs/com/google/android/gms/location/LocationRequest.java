// Stand-in for Play Services location: how often and how many positions are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	long interval = 3600000L;
	int numUpdates = Integer.MAX_VALUE;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	// The stand-in asks every enabled provider, whatever the priority
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/**
	 * Ignored here, unlike Play Services.
	 */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		this.numUpdates = numUpdates;
		return this;
	}
}
