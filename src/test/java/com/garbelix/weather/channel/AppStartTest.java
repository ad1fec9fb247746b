/*
 * Robolectric tests that start the app's first screens against a local WeatherServer, which is
 * started before each test and stopped after it. They cover the first-run settings screen handing
 * off to home, notification alarms set up in the evening, paging through saved cities, and the
 * widget-settings extra. Each test lets asynchronous work finish with TestApp.run and then checks
 * the text dump from TestApp.screen.
 */
package com.garbelix.weather.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garbelix.weather.channel.activities.SettingActivity;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.WindSpeed;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.widget_guide.AppWidgetSettingActivity;
import com.garbelix.weather.channel.util.WeatherFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import weatherserver.WeatherServer;

/** Starts the app as Android does (launcher first, then MainActivity) against the local server and prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private WeatherServer server;

	@Before
	public void startServer() throws Exception {
		// startServer also points AppConfig.apiBaseUrl at this server, so the app's requests stay
		// local.
		server = TestApp.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstRunSetupKeepsChoicesAndOpensHome() throws Exception {
		// setup() drives the activity through create, start and resume, so its views are laid out.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((ToggleButton) setting.findViewById(R.id.tgTemperature_setting)).setChecked(true);
		// the wind dialog preselects the unit the label shows: km/h when none is saved
		setting.findViewById(R.id.rl_wind_speed_format).performClick();
		MaterialDialog wind = (MaterialDialog) ShadowDialog.getLatestDialog();
		// This compares the selected index with the Kmh ordinal, which holds only while the dialog
		// lists units in WindSpeed order.
		assertEquals(WindSpeed.Kmh.ordinal(), wind.getSelectedIndex());
		wind.dismiss();
		View done = setting.findViewById(R.id.tvDone);
		// The non-zero size shows Done is laid out and can be seen before it is clicked.
		assertTrue(done.getWidth() > 0 && done.getHeight() > 0);
		done.performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Checking the stored unit after Done shows that the temperature toggle's choice was kept.
		assertTrue(WeatherFormatter.isFahrenheit(setting));

		// Home is built from the intent the settings screen started, as the launcher path would
		// do.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Ten seconds of looper time give the forecast request room to come back from the server.
		TestApp.run(10000);
		String shown = TestApp.screen(home.getWindow().getDecorView());
		System.out.println(shown);
		assertTrue(shown, shown.contains("tvTitle: New York") && shown.contains("tvTypeTemperature: F"));
		View drawerRow = home.findViewById(R.id.llHome);
		assertTrue(drawerRow.getWidth() > 0 && drawerRow.getHeight() > 0);
		// a US IP location stores the asset's US local cities, and the home screen stays open
		assertFalse(home.isFinishing());
		List<Address> found = new ArrayList<>();
		// The callback collects every match for the prefix "clevel"; one second is then allowed
		// for the lookup.
		ApplicationModules.getInstance().searchLocal(home, "clevel", (key, addresses) -> found.addAll(addresses));
		TestApp.run(1000);
		assertEquals("Cleveland, United States", found.get(0).getFormatted_address());

		SettingActivity second = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A second settings launch forwards straight to MainActivity, showing that first-run setup
		// was remembered.
		assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eveningSetupSchedulesTheDailyNotificationsAhead() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// This picks a zone offset that makes local time 20:00. At 15:00 UTC the offset is 5; at
		// 03:00 UTC it is 17, which becomes -7 below, and 3 - 7 wraps to 20.
		int offset = Math.floorMod(20 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24);
		// Offsets above 12 are shifted by -24, so the zone stays between GMT-11 and GMT+12 and
		// formats as "GMT+5" or "GMT-7".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
		try {
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
			((ToggleButton) setting.findViewById(R.id.tgNotifi_settings)).setChecked(true);
			setting.findViewById(R.id.tvDone).performClick();
			List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) setting.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
			// Three alarms must exist, and each must fire after now, even though the day's evening
			// has already begun.
			assertEquals(3, alarms.size());
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
				assertTrue(alarm.getTriggerAtMs() > Calendar.getInstance().getTimeInMillis());
			}
		} finally {
			// The original default zone is restored in finally, so later tests do not run in the
			// shifted zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void homeShowsEachSavedCitysWeather() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
		PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
		TestApp.saveCity(context, "Paris, France", 48.85, 2.35);
		TestApp.saveCity(context, "Sydney, Australia", -33.87, 151.21);

		// The three cities are New York, which comes from the IP location as in the first test,
		// plus the two saved above.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.run(8000);
		ViewPager pager = home.findViewById(R.id.pager);
		String[] shown = new String[3];
		for (int page = 0; page < 3; page++) {
			// Pager items 1 to 3 are the pages checked below; item 0 is not inspected.
			pager.setCurrentItem(page + 1);
			TestApp.run(4000);
			// getRootView widens the dump to the whole window holding the pager.
			shown[page] = TestApp.screen(pager.getChildAt(0).getRootView());
			System.out.println(shown[page]);
		}
		assertTrue(shown[0], shown[0].contains("tvTitle: New York"));
		assertTrue(shown[1], shown[1].contains("tvTitle: Paris, France") && shown[1].contains("text: Humidity:\ntvHumidity: "));
		assertTrue(shown[2], shown[2].contains("tvTitle: Sydney, Australia"));
		// Different temperatures show that each saved city got its own forecast rather than a
		// shared one.
		assertNotEquals(temperature(shown[1]), temperature(shown[2]));
	}

	@Test
	public void homeFromTheWidgetSettingsButtonOpensThemOnce() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
		TestApp.saveCity(context, "Paris, France", 48.85, 2.35);
		Intent fromWidget = new Intent(context, MainActivity.class).putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
		// The controller is kept so that recreate can rebuild the same activity with the same
		// intent.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, fromWidget).setup();
		TestApp.run(3000);
		// online, with the current location off: no "network not found" dialog
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(TestApp.screen(d.getWindow().getDecorView()).contains(context.getString(R.string.network_not_found)));
		}
		// Recreating keeps the widget extra in the intent, but the settings screen must still open
		// only once over both creations.
		home.recreate();
		TestApp.run(3000);
		int opened = 0;
		// This drains every started activity and counts only the ones that target
		// AppWidgetSettingActivity.
		for (Intent next; (next = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(AppWidgetSettingActivity.class.getName())) opened++;
		}
		assertEquals(1, opened);
	}


	private static String temperature(String screen) {
		// A lazy prefix stops at the first tvTemperature and captures its digits. If there is no
		// match, the whole screen text is returned unchanged.
		return screen.replaceAll("(?s).*?tvTemperature: (\\d+).*", "$1");
	}
}
