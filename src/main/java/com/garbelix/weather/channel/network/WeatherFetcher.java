/*
 * Sends forecast requests through one static Volley queue whose network layer fetches each URL
 * synchronously with HttpClient and wraps the text as a UTF-8 JSON response. Response bodies and
 * fetch times are kept per URL in static maps that all instances share, so getWeatherDataIfStale
 * can answer from memory. Each instance runs one request at a time through its pending flag.
 * Results go to the fragment when one was given to the constructor, otherwise to the listener.
 */
package com.garbelix.weather.channel.network;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.garbelix.weather.channel.fragments.BaseFragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WeatherFetcher {
	public static final int ERROR_PENDING = -101;
	/**
	 * Freshness window of 15 minutes, which is 900000 ms.
	 */
	private static final long STALE_MS = 15 * 60 * 1000;
	/**
	 * Keyed by the full URL, time suffix included, so one place asked at different times has
	 * separate entries.
	 */
	private static final Map<String, String> lastResponses = new HashMap<>();
	private static final Map<String, Long> lastFetchTimes = new HashMap<>();
	private static RequestQueue requestQueue;
	private BaseFragment fragment;
	private WeatherListener listener;
	private RequestType requestType = RequestType.WEATHER_REQUEST;
	private String extra;
	/**
	 * Set at the start of a network fetch and cleared in both Volley callbacks; setPending can
	 * also clear it by hand.
	 */
	private boolean pending;

	public WeatherFetcher(BaseFragment fragment) {
		this.fragment = fragment;
	}

	public WeatherFetcher(WeatherListener listener) {
		this.listener = listener;
	}

	public WeatherFetcher(RequestType requestType, WeatherListener listener) {
		this.requestType = requestType;
		this.listener = listener;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void getWeatherData(double latitude, double longitude, long time) {
		fetch(requestType, UrlBuilder.buildWeatherUrl(latitude, longitude, time), extra);
	}

	public void getWeatherDataIfStale(double latitude, double longitude, long time) {
		String url = UrlBuilder.buildWeatherUrl(latitude, longitude, time);
		Long fetchedAt = lastFetchTimes.get(url);
		// If the fetch was 10 minutes ago, 600000 is less than 900000, so the cached body is
		// delivered at once with no network call and without touching pending.
		if (fetchedAt != null && System.currentTimeMillis() - fetchedAt < STALE_MS) {
			onSuccess(requestType, lastResponses.get(url), extra);
		} else {
			fetch(requestType, url, extra);
		}
	}

	public void requestWeatherHourly(double latitude, double longitude, long timeSec) {
		// Uses the hourly type and passes timeSec as the extra string, so the receiver can tell
		// which hour a response belongs to.
		fetch(RequestType.WEATHER_REQUEST_HOURLY, UrlBuilder.buildWeatherUrl(latitude, longitude, timeSec), String.valueOf(timeSec));
	}

	private void fetch(RequestType type, String url, String extra) {
		if (pending) {
			// A busy instance rejects the call with ERROR_PENDING and a null VolleyError, so
			// onError skips the fragment's onNetworkError.
			onError(type, ERROR_PENDING, "", null);
			return;
		}
		pending = true;
		StringRequest request = new StringRequest(url, response -> {
			pending = false;
			// Only successful responses are cached. The time is recorded at arrival, not at send.
			lastResponses.put(url, response);
			lastFetchTimes.put(url, System.currentTimeMillis());
			onSuccess(type, response, extra);
		}, error -> {
			pending = false;
			onError(type, -1, error.getCause().getMessage(), error);
		});
		// Together with NoCache, this keeps Volley from storing responses. Freshness comes only
		// from the static maps.
		request.setShouldCache(false);
		// The first fetch from any instance creates and starts the shared queue, and later fetches
		// reuse it.
		if (requestQueue == null) {
			requestQueue = new RequestQueue(new NoCache(), volleyRequest -> {
				try {
					// The two-argument NetworkResponse constructor reports HTTP 200. The
					// Content-Type header lets StringRequest decode the bytes as UTF-8.
					return new NetworkResponse(new HttpClient().fetch(volleyRequest.getUrl()).getBytes("UTF-8"),
							Collections.singletonMap("Content-Type", "application/json; charset=UTF-8"));
				} catch (Exception e) {
					// Any failure, whether I/O or encoding, is turned into a NetworkError so
					// Volley routes it to the error lambda.
					throw new NetworkError(e);
				}
			});
			requestQueue.start();
		}
		requestQueue.add(request);
	}

	/**
	 * A fragment takes precedence, and the listener is used only when no fragment was given.
	 */
	private void onSuccess(RequestType type, String response, String extra) {
		if (fragment != null) {
			fragment.onRequestSuccess(type, response, extra);
		} else {
			listener.onWeatherSuccess(type, response, extra);
		}
	}

	/**
	 * Listener callers get only the code and message. Fragment callers also get the VolleyError
	 * when one exists.
	 */
	private void onError(RequestType type, int code, String message, VolleyError error) {
		if (fragment == null) {
			listener.onWeatherError(type, code, message);
			return;
		}
		if (error != null) fragment.onNetworkError(error);
		fragment.onRequestError(type, code, message);
	}
}
