/*
 * Robolectric tests for the weather news dialog shown when the screen turns on. setUp allows
 * overlays, saves Paris as the address with cached weather parsed from a JSON string, and marks
 * the app's activity as paused. screenOn fixes the Joda-Time clock, broadcasts ACTION_SCREEN_ON
 * and idles the main looper. It returns the dialog only if a new one is showing. After each test
 * the clock goes back to system time.
 */
package com.garbelix.weather.channel.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.garbelix.weather.channel.BaseApplication;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.util.WeatherFormatter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void saveParisWeather() {
		ShadowSettings.setCanDrawOverlays(true);
		Preference.saveAddress(app, new Address("Paris, France", false));
		// Seconds since the epoch, as the JSON time fields use. The cached forecast is dated the
		// second day at 9:00.
		long now = new DateTime(2026, 3, 2, 9, 0).getMillis() / 1000;
		// The stored minimum and maximum of 41 and 50 are later shown as 5 and 10, since (41 − 32)
		// × 5 / 9 = 5. A wind speed of 10 with bearing 90 is shown as "16 km/h, E", since 10 ×
		// 1.609 rounds to 16.
		ApplicationModules.getInstance().saveWeatherData(app, "Paris, France", WeatherFormatter.parseWeatherEntity(
				"{\"timezone\":\"Europe/Paris\",\"offset\":\"1\",\"currently\":{\"time\":" + now + ",\"icon\":\"rain\",\"summary\":\"Rain\","
						+ "\"windSpeed\":10,\"windBearing\":90},\"daily\":{\"data\":[{\"time\":" + now + ",\"temperatureMin\":41,\"temperatureMax\":50}]}}"));
		BaseApplication.activityPaused();
	}

	@After
	public void resetClock() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private Dialog screenOn(int day, int hour) {
		// Only the day of the month and the hour vary. Year and month match the cached weather.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 3, day, hour, 0).getMillis());
		Dialog before = ShadowDialog.getLatestDialog();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		Dialog shown = ShadowDialog.getLatestDialog();
		// A dialog counts only if it differs from the latest one before the broadcast, so an older
		// dialog still showing is ignored.
		return shown != before && shown.isShowing() ? shown : null;
	}

	@Test
	public void newsShowsOnceADayAfterFive() {
		// Day 1 at 9:00 shows nothing. Exactly one receiver must be registered for screen-on.
		assertNull(screenOn(1, 9));
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
		// Day 2 at 4:00 is too early. At 9:00 the dialog shows, and screen-off dismisses it.
		assertNull(screenOn(2, 4));
		Dialog dialog = screenOn(2, 9);
		assertTrue(dialog.isShowing());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		// A second screen-on that day gives nothing. Day 3 at exactly 5:00 shows it again, and
		// turning the feature off stops it on day 4.
		assertNull(screenOn(2, 18));
		assertTrue(screenOn(3, 5) != null);
		WeatherNewsHelper.setWeatherNewsEnabled(app, false);
		assertNull(screenOn(4, 9));
	}

	@Test
	public void dialogShowsFirstCitysWeatherAndOpensHome() {
		// The first screen-on is made just as in the test above, so the day-2 call is what shows
		// the dialog.
		screenOn(1, 9);
		Dialog dialog = screenOn(2, 9);
		String screen = TestApp.screen(dialog.getWindow().getDecorView());
		System.out.println(screen);
		assertTrue(screen, screen.matches("(?s)tv_address_name: Paris, France\n.*tvSummary: Rain\ntv_temp_max: 10\n.*tv_temp_min: 5\n.*"
				+ "tvWind: 16 km/h, E\n.*tv_link_app_settings: To turn off this feature, go to App settings\n.*"));
		// "More details" must start MainActivity and close the dialog.
		dialog.findViewById(R.id.btn_more_details).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog.isShowing());
	}
}
