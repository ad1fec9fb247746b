// Stand-in for Play Services location: the fused provider answered from android.location.LocationManager,
// the newest last known GPS/network position first, then updates from the enabled providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

	public static final Api API = new Api();

	/**
	 * Runs whether or not the client is connected; Play Services throws IllegalStateException for
	 * a client that is not yet connected.
	 */
	public static final FusedLocationProviderApi FusedLocationApi = (client, request, listener) -> {
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
		}
		int remaining = request.numUpdates;
		if (last != null) {
			Location first = last;
			new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(first));
			remaining--;
		}
		if (remaining <= 0) return;
		final int[] left = {remaining};
		android.location.LocationListener updates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (left[0] <= 0) return;
				if (--left[0] == 0) client.removeLocationListener(this);
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		client.addLocationListener(updates);
		for (String provider : manager.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
				manager.requestLocationUpdates(provider, request.interval, 0f, updates, Looper.getMainLooper());
		}
	};
}
