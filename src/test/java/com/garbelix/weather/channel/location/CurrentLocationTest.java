/*
 * Robolectric tests that drive MainActivity against a local WeatherServer and check that the
 * current location becomes the first city page. setUp starts the server and turns on the remember
 * and current-location settings. Each test then grants or denies location permission and fakes a
 * GPS fix. runWithServices advances the app and runs the services it starts, because Robolectric
 * only records startService calls. assertFirstPage reads the rendered view tree through
 * TestApp.screen and checks the title, the temperature, the pager position and that no progress
 * dialog is still open.
 */
package com.garbelix.weather.channel.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.service.FetchAddressIntentService;
import com.garbelix.weather.channel.service.LocationService;
import com.garbelix.weather.channel.util.WeatherFormatter;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import weatherserver.WeatherServer;

/** The device's position (or, without permission, the IP location) becomes the first page. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WeatherServer server;
	/**
	 * Built on the first LocationService start within a test and reused for later starts. Repeated
	 * start intents therefore reach one service instance, as they would on a device.
	 */
	private ServiceController<LocationService> locationService;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		// Both settings are stored before any activity exists, so a MainActivity built later in
		// the test starts with them on. Note that one is saved as a string and the other as a
		// boolean.
		PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
		PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void devicePositionBecomesTheFirstPage() throws Exception {
		// Granting both permissions and seeding a last-known GPS fix at 48.9, 2.4 lets the
		// location lookup succeed without a prompt. The server's address lookup then names that
		// point "Ile-de-France, France".
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(48.9, 2.4));
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 8000 ms in 500 ms steps gives 16 rounds, enough for the location and address services
		// started by the activity to answer.
		runWithServices(8000);
		assertFirstPage(home, "Ile-de-France, France");
		// A new simulated fix followed by a click on the location icon forces a fresh lookup, so
		// the title must move from the old point to 35.7, 139.7.
		shadowOf(manager).simulateLocation(at(35.7, 139.7));
		home.findViewById(R.id.ivLocation).performClick();
		runWithServices(8000);
		assertFirstPage(home, "Tokyo, Japan");
		// the weather cached for Paris is dropped: the page shows Tokyo's temperature from the server
		String forecast = new Scanner(new URL(AppConfig.apiBaseUrl + "/forecast/35.7,139.7").openStream()).useDelimiter("\\A").next();
		double fahrenheit = new JSONObject(forecast).getJSONObject("currently").getDouble("temperature");
		String screen = TestApp.screen(home.getWindow().getDecorView());
		// The raw value is converted and rounded before comparing: 50 becomes (50 − 32) × 5 / 9 =
		// 10. The regex takes the first signed integer after "tvTemperature: ", and (?s) lets it
		// match across lines. The screen text also serves as the failure message.
		assertEquals(screen, Math.round(WeatherFormatter.fahrenheitToCelsius(fahrenheit)),
				Integer.parseInt(screen.replaceAll("(?s).*?tvTemperature: (-?\\d+).*", "$1")));
	}

	@Test
	public void addressLookupWithoutNetworkReportsTheFailure() throws Exception {
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(48.9, 2.4));
		// With no active network the app sees no connection, so the address lookup has to report
		// failure instead of reaching the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The service is started directly, without MainActivity, so only the service's own
		// broadcasts are involved.
		app.startService(new Intent(app, LocationService.class));
		runWithServices(2000);
		boolean reported = false;
		// Any single broadcast with the exact action string and DETECT_LOCATION false passes the
		// test. The default of true means a broadcast without that extra does not count.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			reported |= "com.garbelix.weather.channelBROADCAST_LOCATION_SERVICE_ACTION".equals(intent.getAction()) && !intent.getBooleanExtra("DETECT_LOCATION", true);
		}
		assertTrue(reported);
	}

	@Test
	public void refusedPermissionUsesTheIpLocation() throws Exception {
		// The server's IP lookup is set to answer Cairo, which the first page must show once
		// permission is refused.
		server.ipCity = "Cairo";
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The 5000 ms let the activity make its permission request. A denial is then fed back
		// under that request's own code, as the system dialog would do.
		TestApp.run(5000);
		home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
				new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
		runWithServices(6000);
		// The expected title has no space after the comma, unlike the geocoded titles. The check
		// is an exact substring match, so this spacing matters.
		assertFirstPage(home, "Cairo,Egypt");
	}

	/**
	 * The title must be followed by a newline, so a longer title that starts the same way fails.
	 * The first city page is expected at pager item 1, not item 0.
	 */
	private static void assertFirstPage(MainActivity home, String title) {
		String screen = TestApp.screen(home.getWindow().getDecorView());
		assertTrue(screen, screen.contains("tvTitle: " + title + "\n") && screen.contains("tvTemperature: "));
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		// A ProgressDialog still showing means loading never finished, which fails the check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	/** Runs the services the app starts, as Android would. */
	private void runWithServices(long millis) throws Exception {
		// Each round advances the app by 500 ms and then sleeps 200 ms of real time so background
		// requests to the server can progress. It then drains every service intent started so far.
		for (long t = 0; t < millis; t += 500) {
			TestApp.run(500);
			Thread.sleep(200);
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
					// Only the first LocationService intent builds and creates the service. Later
					// intents only deliver another start command, with flags 0 and start id 1.
					if (locationService == null) locationService = Robolectric.buildService(LocationService.class, intent).create();
					locationService.withIntent(intent).startCommand(0, 1);
				} else if (intent.getComponent().getClassName().equals(FetchAddressIntentService.class.getName())) {
					// FetchAddressIntentService is built fresh for each intent, and handleIntent
					// runs its work synchronously on this thread.
					Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
				}
			}
		}
	}

	/**
	 * Builds a GPS-provider Location with only latitude and longitude set. Every other field keeps
	 * its default.
	 */
	private static Location at(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}
}
