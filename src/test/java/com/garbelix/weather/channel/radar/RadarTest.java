/*
 * Drives the radar screen under Robolectric against a local weather server that is started before
 * each test and stopped after it. Setup turns on the remember flag and saves Paris and Sydney, so
 * the radar has a city to show and a next one to move to. Tests check the map URL the WebView
 * loads for the city and overlay, the javascript each layer menu row runs, that the chosen layer
 * outlives the activity, the menu's state after a reload, and how the menu rows are drawn. Most
 * tests build RadarActivity directly with a Paris ADDRESS_ID; the first goes through
 * MainActivity's openRadar and its result.
 */
package com.garbelix.weather.channel.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.activities.radar.RadarActivity;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.utility.SharedPreference;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {
	private WeatherServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void saveCities() throws Exception {
		server = TestApp.startServer();
		// ButterKnife's click debounce is static; a test that ended before its re-enable ran leaves it off
		ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
		PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
		// Because Paris is saved first, it is the city the radar opens on, and Sydney is the one
		// the next arrow reaches.
		TestApp.saveCity(context, "Paris, France", 48.85, 2.35);
		TestApp.saveCity(context, "Sydney, Australia", -33.87, 151.21);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void opensAtTheCityMovesToTheNextAndReturnsToItsForecast() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.run(5000);
		// openRadar starts the radar for a result, and the shadow records that request, so the
		// test can build the activity from the very same intent and later hand the result back
		// under it.
		home.openRadar();
		ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, opened.intent).setup().get();
		WebView web = radar.findViewById(R.id.web_view_radar);
		// a first open, with no saved layer, names its layer and loads that layer
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("lat=48.85&lng=2.35&overlay=wind"));
		assertEquals("Wind", ((TextView) radar.findViewById(R.id.tv_type_radar)).getText().toString());

		// The next arrow moves to the second saved city and reloads the map at Sydney's
		// coordinates.
		radar.findViewById(R.id.iv_next_radar).performClick();
		TestApp.run(100);
		assertEquals("Sydney, Australia", ((TextView) radar.findViewById(R.id.tv_address_radar)).getText().toString());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("lat=-33.87&lng=151.21"));
		// The forecast button finishes the radar with a result. receiveResult hands that intent to
		// the home screen as Android would, and the home title must then show the city the radar
		// ended on, not Paris.
		radar.findViewById(R.id.fab_weather_forecast).performClick();
		assertTrue(radar.isFinishing());
		shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(radar).getResultIntent());
		TestApp.run(5000);
		assertTrue(TestApp.screen(home.getWindow().getDecorView()).contains("tvTitle: Sydney, Australia"));
	}

	@Test
	public void switchesTheLayerAndKeepsIt() throws Exception {
		// With Fahrenheit chosen, only the temperature layer's metric follows it; wind stays in
		// km/h.
		PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
		WebView web = openRadar();
		// Reports the page as loaded, so the activity may start sending javascript to it.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		TestApp.run(5000);
		// Rows 0 to 3 are wind, rain, temperature and clouds. Each tap must run exactly the script
		// shown, using the unit read from settings at that moment.
		layer(web, 1, "javascript:W.overlays.rain.setMetric('mm')");
		layer(web, 0, "javascript:W.overlays.wind.setMetric('km/h')");
		layer(web, 2, "javascript:W.overlays.temp.setMetric('\u00b0F')");
		// The unit changes between taps, which shows the clouds row reads the precipitation unit
		// when tapped, not when the screen opened.
		SharedPreference.setString(context, "PRECIPITATION_UNIT", "in");
		layer(web, 3, "javascript:W.overlays.clouds.setMetric('in')");
		layer(web, 0, "javascript:W.overlays.wind.setMetric('km/h')");

		// A new radar opened after wind was chosen last loads the wind overlay, which shows the
		// choice was saved.
		assertTrue(shadowOf(openRadar()).getLastLoadedUrl().endsWith("&overlay=wind"));
	}

	@Test
	public void reloadClosesTheLayerMenuSoOneTapOpensItAgain() throws Exception {
		Activity radar = (Activity) openRadar().getContext();
		radar.findViewById(R.id.iv_drop_menu).performClick();
		TestApp.run(300);
		// Reload happens while the menu is open. If the menu's open flag were left set, the next
		// tap would close a menu that is already hidden.
		radar.findViewById(R.id.btn_radar_reload).performClick();
		TestApp.run(300);
		assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
		radar.findViewById(R.id.iv_drop_menu).performClick();
		assertEquals(View.VISIBLE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
	}

	@Test
	public void leavingAfterThePageLoadsDrivesTheWebViewNoMore() throws Exception {
		Intent intent = new Intent(context, RadarActivity.class).putExtra("ADDRESS_ID", "Paris, France");
		ActivityController<RadarActivity> radar = Robolectric.buildActivity(RadarActivity.class, intent).setup();
		WebView web = radar.get().findViewById(R.id.web_view_radar);
		String page = shadowOf(web).getLastLoadedUrl();
		// Calls the client's page-finished hook directly, as if the map had loaded, before the
		// activity is torn down.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		radar.pause().stop().destroy();
		TestApp.run(5000);
		// The loaded URL is unchanged after the wait, so nothing queued by the page load touched
		// the WebView once the activity was destroyed.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Native graphics mode draws real pixels, which the colour checks below need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void layerMenuSetsTheChosenLayerApart() throws Exception {
		Activity radar = (Activity) openRadar().getContext();
		radar.findViewById(R.id.iv_drop_menu).performClick();
		TestApp.run(300);
		RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
		int[] background = new int[2];
		for (int row = 0; row < 2; row++) {
			View item = menu.getChildAt(row), icon = item.findViewById(R.id.iv_type_map_radar);
			Bitmap drawn = TestApp.drawn(item);
			// The bottom-right pixel of each drawn row is taken as that row's background colour.
			background[row] = drawn.getPixel(drawn.getWidth() - 1, drawn.getHeight() - 1);
			// The icon's centre must differ from its row background, which shows the icon is
			// drawn.
			assertNotEquals(background[row], drawn.getPixel(icon.getLeft() + icon.getWidth() / 2, icon.getTop() + icon.getHeight() / 2));
		}
		// The first two rows have different backgrounds, so one row is set apart from the other.
		assertNotEquals(background[0], background[1]);
	}

	/**
	 * Opens the radar straight on Paris without the home screen and returns its WebView; callers
	 * reach the activity through the WebView's context.
	 */
	private WebView openRadar() {
		Intent intent = new Intent(context, RadarActivity.class).putExtra("ADDRESS_ID", "Paris, France");
		return Robolectric.buildActivity(RadarActivity.class, intent).setup().get().findViewById(R.id.web_view_radar);
	}

	/**
	 * Opens the layer menu, taps the given row and checks that the last URL loaded into the
	 * WebView is exactly the given script, because layers are switched by loading javascript URLs.
	 */
	private void layer(WebView web, int item, String script) throws Exception {
		Activity radar = (Activity) web.getContext();
		radar.findViewById(R.id.iv_drop_menu).performClick();
		TestApp.run(300);
		((RecyclerView) radar.findViewById(R.id.rv_drop_menu)).getChildAt(item).performClick();
		assertEquals(script, shadowOf(web).getLastLoadedUrl());
	}

}
