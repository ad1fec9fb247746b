/*
 * Runs the app's first-run settings screen with one toggle on, follows it to the home screen, and
 * then works the drawer's settings the way a user would. Each test starts a local weather server
 * and opens MainActivity from the intent the settings screen starts. Helpers read the home page's
 * current fragment as text, pull numbers out of it, and collect the unit dialog's radio groups in
 * layout order. Tests compare the text before and after a change: units, clock format, the
 * language after a restart, the radar's lock toggle, and the dark background kept across a
 * restart. The default locale is put back after each test.
 */
package com.garbelix.weather.channel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.activities.SettingActivity;
import com.garbelix.weather.channel.activities.radar.RadarActivity;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weatherserver.WeatherServer;

/** The drawer's settings on the home page, as a user changes them (first run, then the drawer items). */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsTest {
	private WeatherServer server;
	private MainActivity home;

	@Before
	public void startApp() throws Exception {
		server = TestApp.startServer();
		// The temperature toggle is checked before Done, so the home page opens with one unit
		// already chosen.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((ToggleButton) setting.findViewById(R.id.tgTemperature_setting)).setChecked(true);
		setting.findViewById(R.id.tvDone).performClick();
		// Done starts the home screen; the started intent is captured and opened, so home gets the
		// same extras.
		home = open(shadowOf(setting).getNextStartedActivity());
	}

	@After
	public void stopServer() {
		server.stop();
		// The language test switches the locale; without this reset, later tests would read
		// translated text.
		Locale.setDefault(Locale.US);
	}

	private static MainActivity open(Intent intent) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// as Android does when the activity registers for the sticky connectivity broadcast
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A long wait, so the forecast from the local server has arrived before tests read the
		// screen.
		TestApp.run(12000);
		return activity;
	}

	/**
	 * Reads the fragment shown by the pager. instantiateItem on the current position returns the
	 * fragment already added there, so its view is the one on screen.
	 */
	private static String screen(MainActivity activity) throws Exception {
		TestApp.run(500);
		ViewPager pager = activity.findViewById(R.id.pager);
		return TestApp.screen(((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView());
	}

	/**
	 * Returns the first whole number after "label: " in the text; for example, "tvTemperature: -3"
	 * gives -3. If the label is missing, the assert fails with the whole text as its message.
	 */
	private static int number(String text, String label) {
		Matcher m = Pattern.compile(label + ": (-?\\d+)").matcher(text);
		assertTrue(text, m.find());
		return Integer.parseInt(m.group(1));
	}

	/**
	 * Walks the views depth-first and adds each RadioGroup in layout order without looking inside
	 * it, so list indexes follow the dialog's order of groups.
	 */
	private static List<RadioGroup> groups(View view, List<RadioGroup> found) {
		if (view instanceof RadioGroup) found.add((RadioGroup) view);
		else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) groups(((ViewGroup) view).getChildAt(i), found);
		return found;
	}

	/**
	 * Opens the unit dialog from the drawer and returns its radio groups, which tests pick by list
	 * index and whose choices they pick by child index.
	 */
	private List<RadioGroup> unitDialog() throws Exception {
		home.findViewById(R.id.ll_unit_settings).performClick();
		TestApp.run(1000);
		return groups(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
	}

	@Test
	public void celsiusAndKmhChangeTheHomeNumbers() throws Exception {
		List<RadioGroup> units = unitDialog();
		// The first pick gives the Fahrenheit and mph screen; the next two picks switch to Celsius
		// and km/h.
		units.get(1).getChildAt(0).performClick();
		String fahrenheit = screen(home);
		units.get(0).getChildAt(1).performClick();
		units.get(1).getChildAt(1).performClick();
		String celsius = screen(home);
		assertTrue(fahrenheit, fahrenheit.contains("tvTypeTemperature: F") && fahrenheit.contains(" mph\n"));
		assertTrue(celsius, celsius.contains("tvTypeTemperature: C") && !celsius.contains("tvTypeTemperature: F"));
		// The Celsius value must match the converted Fahrenheit within one degree to allow for
		// rounding; for example, 50°F gives 10°C.
		assertEquals((number(fahrenheit, "tvTemperature") - 32) * 5 / 9.0, number(celsius, "tvTemperature"), 1);
		// The number under this id grows by 1.609, the mph-to-km/h factor: 10 becomes about 16,
		// with 1.5 allowed for rounding on both sides.
		assertEquals(number(fahrenheit, "tv_rain_probability") * 1.609, number(celsius, "tv_rain_probability"), 1.5);
		assertTrue(celsius, celsius.contains(" km/h\n") && !celsius.contains(" mph\n"));
	}

	@Test
	public void twelveHourClockShowsAmPm() throws Exception {
		List<RadioGroup> units = unitDialog();
		// Group 4 is the clock: child 1 is 24-hour and child 0 is 12-hour.
		units.get(4).getChildAt(1).performClick();
		String clock24 = screen(home);
		units.get(4).getChildAt(0).performClick();
		String clock12 = screen(home);
		// In 24-hour mode, hours look like "14:00", with no am/pm and no hour-type view. In
		// 12-hour mode, rows carry AM or PM in both places.
		assertTrue(clock24, clock24.matches("(?s).*tvHourItem: \\d\\d:00\n.*") && !clock24.matches("(?is).*\\d (am|pm)\n.*"));
		assertFalse(clock24, clock24.contains("tvHourType"));
		assertTrue(clock12, clock12.matches("(?s).*tvHourType: (AM|PM)\n.*tvHourItem: \\d\\d:00 (am|pm)\n.*"));
	}

	@Test
	public void chosenLanguageNamesTheDaysAfterRestart() throws Exception {
		// With the IP country set to Germany, the list must still show Deutsch once, not twice.
		SharedPreference.setString(home, "KEY_COUNTRY_CODE_BY_IP", "de");
		home.findViewById(R.id.ll_languages_settings).performClick();
		TestApp.run(2000);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals(dialog.getItems().toString(), 1, Collections.frequency(dialog.getItems(), "Deutsch"));
		dialog.setSelectedIndex(dialog.getItems().indexOf("中文 (RTW)"));
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		TestApp.run(4000);
		Intent restart = shadowOf(home).getNextStartedActivity();
		// Reset, so the translated days come from the language the app stored and not from the JVM
		// default.
		Locale.setDefault(Locale.US);
		String shown = screen(open(restart));
		// The date must use 月 for the month, the weekday must begin with 週, and no weekday may
		// start with a Latin capital.
		assertTrue(shown, shown.matches("(?s).*tvDate: \\d+月 .*") && shown.contains("tv_day_of_week: 週"));
		assertFalse(shown, shown.matches("(?s).*tv_day_of_week: [A-Z].*"));
	}

	@Test
	public void radarDrawerLockToggleStillAsksAfterAnUnlock() throws Exception {
		// Lock screen is on before the radar opens, so its lock toggle starts checked.
		PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, home);
		home.openRadar();
		RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		TestApp.run(500);
		// After the unlock broadcast, tapping the toggle must still ask before turning lock off.
		radar.sendBroadcast(new Intent("com.garbelix.weather.channel.weather.unlock"));
		TestApp.run(100);
		radar.findViewById(R.id.tg_lock_screen).performClick();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(asked instanceof MaterialDialog && ((MaterialDialog) asked).getContentView().getText().toString().equals(home.getString(R.string.txt_off_lock_screen)));
	}

	@Test
	public void darkBackgroundStaysAfterRestart() throws Exception {
		// The dark background is hidden at first. The toggle shows it, and a new home screen
		// opened afterwards must show it too, with the toggle checked.
		assertEquals(View.GONE, home.findViewById(R.id.iv_dark_background).getVisibility());
		home.findViewById(R.id.tg_dark_background).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_dark_background).getVisibility());
		MainActivity again = open(new Intent(home, MainActivity.class));
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_dark_background).getVisibility());
		assertTrue(((ToggleButton) again.findViewById(R.id.tg_dark_background)).isChecked());
	}
}
