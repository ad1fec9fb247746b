/*
 * Starts an IP-based location lookup and relays its outcome unchanged to the wrapped listener.
 * requestLocation raises the requesting flag and passes this object to HttpRequestTask as the
 * callback, and either callback lowers the flag before forwarding.
 */
package com.garbelix.weather.channel.network;

import android.content.Context;

public class LocationDetector implements WeatherListener {
	private final WeatherListener listener;
	private boolean requesting;

	public LocationDetector(WeatherListener listener) {
		this.listener = listener;
	}

	/**
	 * True from requestLocation until a success or error callback arrives here.
	 */
	public boolean isRequesting() {
		return requesting;
	}

	public void requestLocation(Context context) {
		requesting = true;
		new HttpRequestTask().execute(UrlBuilder.buildIpLocationUrl(), "CURRENT_LOCATION_IP", false, this, RequestType.CURRENT_LOCATION_IP);
	}

	@Override
	public void onWeatherSuccess(RequestType requestType, String response, String extra) {
		requesting = false;
		listener.onWeatherSuccess(requestType, response, extra);
	}

	@Override
	public void onWeatherError(RequestType requestType, int errorCode, String message) {
		requesting = false;
		listener.onWeatherError(requestType, errorCode, message);
	}
}
