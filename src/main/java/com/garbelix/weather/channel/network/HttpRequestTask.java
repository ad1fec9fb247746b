/*
 * Fetches a URL off the UI thread and reports either the body or the exception message to a
 * WeatherListener. A shared map keyed by tag tracks the newest task, so a new request can cancel
 * an earlier one with the same tag.
 */
package com.garbelix.weather.channel.network;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestTask extends AsyncTask<Object, Void, String> {
	private static final Map<String, HttpRequestTask> runningTasks = new HashMap<>();
	private String tag;
	private WeatherListener listener;
	private RequestType requestType;
	private String extra;
	private Exception error;

	@Override
	protected String doInBackground(Object... params) {
		// Arguments by position: URL, tag, a Boolean saying whether to cancel the earlier task
		// with this tag, the listener, the RequestType, and an optional extra string that defaults
		// to the URL.
		String url = (String) params[0];
		tag = (String) params[1];
		listener = (WeatherListener) params[3];
		requestType = (RequestType) params[4];
		extra = params.length > 5 ? (String) params[5] : url;
		synchronized (runningTasks) {
			HttpRequestTask previous = runningTasks.put(tag, this);
			if (previous != null && (Boolean) params[2]) previous.cancel(true);
		}
		try {
			return new HttpClient().fetch(url);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		synchronized (runningTasks) {
			// Removes the entry only if no newer task has replaced it under the same tag.
			if (runningTasks.get(tag) == this) runningTasks.remove(tag);
		}
		if (error == null) {
			listener.onWeatherSuccess(requestType, response, extra);
		} else {
			listener.onWeatherError(requestType, -1, error.getMessage());
		}
	}
}
