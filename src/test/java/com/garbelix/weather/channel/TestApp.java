package com.garbelix.weather.channel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import weatherserver.WeatherServer;

/** Test helpers: the local server, letting the app run on its main looper, and the texts a screen shows. */
public class TestApp {
	public static WeatherServer startServer() throws Exception {
		WeatherServer server = WeatherServer.start(0);
		AppConfig.apiBaseUrl = "http://127.0.0.1:" + server.getPort();
		return server;
	}

	public static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId()))
					.append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(screen(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
