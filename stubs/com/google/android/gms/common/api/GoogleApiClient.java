// Stand-in for Play Services: a client that connects at once (on the main looper) and holds the
// LocationManager listeners that FusedLocationApi registers for it, removed on disconnect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final List<android.location.LocationListener> locationListeners = new ArrayList<>();
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		// Unlike the real client, this connects on the next main-looper turn, calls onConnected
		// with a null hint and never calls onConnectionSuspended.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connected) return;
			connected = true;
			for (ConnectionCallbacks c : callbacks) c.onConnected(null);
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (android.location.LocationListener l : locationListeners) manager.removeUpdates(l);
		locationListeners.clear();
	}

	public void addLocationListener(android.location.LocationListener listener) {
		locationListeners.add(listener);
	}

	public void removeLocationListener(android.location.LocationListener listener) {
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
		locationListeners.remove(listener);
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks c) {
			callbacks.add(c);
			return this;
		}

		// It never fails to connect
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
			return this;
		}

		/**
		 * The Api argument is ignored, unlike the real builder, which records it.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
