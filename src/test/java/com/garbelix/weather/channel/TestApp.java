/*
 * Static helpers with no shared state of their own, apart from startServer writing
 * AppConfig.apiBaseUrl.
 */
package com.garbelix.weather.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.location.Geometry;
import com.garbelix.weather.channel.models.location.Location;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import weatherserver.WeatherServer;

/** Test helpers: the local server, a saved city, letting the app run on its main looper, and the texts and pixels a screen shows. */
public class TestApp {
	public static WeatherServer startServer() throws Exception {
		WeatherServer server = WeatherServer.start(0);
		// The URL uses the port the server reports, so the requested port 0 is never used in it.
		AppConfig.apiBaseUrl = "http://127.0.0.1:" + server.getPort();
		return server;
	}

	public static void run(long millis) throws InterruptedException {
		// Each step advances the main looper clock by 100 ms and runs due tasks, then sleeps 20 ms
		// of real time for background threads. run(3000) takes 30 steps and about 600 ms of real
		// time.
		for (long t = 0; t < millis; t += 100) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		// A view that is not VISIBLE returns nothing, and neither does anything beneath it.
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Lines read "entryName: text", or "text: ..." when the view has no id. Empty
			// TextViews are skipped, and the output is in depth-first order.
			out.append(view.getId() == View.NO_ID ? "text" : view.getResources().getResourceEntryName(view.getId()))
					.append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(screen(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}

	/** What a laid-out view draws (under native graphics). */
	public static Bitmap drawn(View view) {
		// createBitmap rejects a zero width or height, so the view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The city is saved with its coordinates through Preference.saveAddress. The Address is
	 * returned so that callers can derive its id.
	 */
	public static Address saveCity(Context context, String name, double lat, double lng) {
		Address address = new Address(name, false);
		address.setGeometry(new Geometry(new Location(lat, lng)));
		Preference.saveAddress(context, address);
		return address;
	}
}
