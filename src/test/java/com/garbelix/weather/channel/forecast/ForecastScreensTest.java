/*
 * Robolectric tests that open the daily, hourly and chosen-day lists and the detail dialogs from
 * Paris's home page. They compare what is shown with the forecast read back from storage. openHome
 * starts the server, saves Paris and launches home, and only then reads the stored weather, so the
 * expected values come from the same data the screens display. The screens start in Celsius and
 * celsius() converts the stored values; backAndChooseFahrenheit switches the unit through the
 * settings dialog.
 */
package com.garbelix.weather.channel.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.fragments.WeatherHomeFragment;
import com.garbelix.weather.channel.models.Pressure;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.Currently;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.google.gson.Gson;
import com.utility.SharedPreference;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import weatherserver.WeatherServer;

/** Daily, hourly and chosen-day lists and the detail dialogs, opened from Paris' home page as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private WeatherServer server;
	private MainActivity home;
	private WeatherEntity weather;

	@Before
	public void openHome() throws Exception {
		server = TestApp.startServer();
		PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
		Address paris = TestApp.saveCity(context, "Paris, France", 48.85, 2.35);
		launchHome();
		// The forecast is read after launching because home's load is what stores it, under the id
		// of the saved address.
		weather = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(paris));
	}

	private void launchHome() throws InterruptedException {
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.run(3000);
		ViewPager pager = home.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		// Selecting item 2 and then item 1 ends on Paris's page through a real page change rather
		// than reselecting the current item.
		pager.setCurrentItem(1);
		TestApp.run(5000);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private View page() {
		// The visible home page is the WeatherHomeFragment whose user-visible hint is true.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof WeatherHomeFragment && f.getUserVisibleHint()) return f.getView();
		return null;
	}

	private String tap(View view) throws InterruptedException {
		view.performClick();
		TestApp.run(3000);
		// The dump covers the whole window, including any list screen the tap opened.
		return TestApp.screen(home.getWindow().getDecorView());
	}

	private String firstRow(int list) {
		return TestApp.screen(((ListView) home.findViewById(list)).getChildAt(0));
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private void backAndChooseFahrenheit() throws InterruptedException {
		// Back leaves the open list screen; the test later relies on lvDay being gone after this.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(home.findViewById(R.id.ll_unit_settings));
		ArrayList<View> fahrenheit = new ArrayList<>();
		// The Fahrenheit choice is found by its "°F" text, and the first match is clicked.
		dialog().findViewsWithText(fahrenheit, "\u00b0F", View.FIND_VIEWS_WITH_TEXT);
		fahrenheit.get(0).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		TestApp.run(500);
	}

	private static long celsius(double fahrenheit) {
		// 51.5°F gives (51.5 - 32) * 5 / 9 = 10.83, which rounds to 11.
		return Math.round((fahrenheit - 32) * 5 / 9);
	}

	@Test
	public void dailyListHasOneRowPerDayInTheChosenUnit() throws Exception {
		DataDay today = weather.getDaily().getData().get(0);
		tap(page().findViewById(R.id.llMoreDay));
		assertEquals(weather.getDaily().getData().size(), ((ListView) home.findViewById(R.id.lvDay)).getCount());
		String row = firstRow(R.id.lvDay);
		// Each row must show the converted max and then the converted min, one per line.
		assertTrue(row.contains("tvMaxTemperature: " + celsius(today.getTemperatureMax()) + "\ntvMinTemperature: " + celsius(today.getTemperatureMin()) + "\n"));
		for (int label : new int[]{R.string.lbl_rain_probability, R.string.details_weather_wind_speed, R.string.details_weather_wind_direct, R.string.lbl_moon_phases})
			assertEquals(row, 1, row.split(context.getString(label), -1).length - 1);
		// The pressure unit is written straight to preferences, and the next row must then show
		// inHg.
		SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.inHg.toString());
		backAndChooseFahrenheit();
		assertNull(home.findViewById(R.id.lvDay));
		tap(page().findViewById(R.id.llMoreDay));
		row = firstRow(R.id.lvDay);
		assertTrue(row.contains("tvMaxTemperature: " + Math.round(today.getTemperatureMax()) + "\ntvMinTemperature: " + Math.round(today.getTemperatureMin()) + "\n"));
		// The value must look like "29.92 inHg", with two digits, a point and two decimals.
		assertTrue(row, row.matches("(?s).*: \\d\\d\\.\\d\\d inHg\n.*"));
	}

	@Test
	public void hourItemOpensTheHourlyListInTheChosenUnit() throws Exception {
		JSONObject json = new JSONObject(new Gson().toJson(weather));
		// Day 0 gets moonPhase "0.5", and the hour rows must then show "Full Moon" for it.
		json.getJSONObject("daily").getJSONArray("data").getJSONObject(0).put("moonPhase", "0.5");
		ApplicationModules.getInstance().saveWeatherData(context, "Paris, France", WeatherFormatter.parseWeatherEntity(json.toString()));
		// Relaunching makes home read the edited forecast.
		launchHome();
		DataHour hour = weather.getHourly().getData().get(0);
		tap(((RecyclerView) page().findViewById(R.id.rvHour)).getChildAt(0));
		// The hourly list has one row for every stored hour.
		assertEquals(weather.getHourly().getData().size(), ((ListView) home.findViewById(R.id.lvHour)).getCount());
		assertTrue(firstRow(R.id.lvHour).contains("tvTemperature: " + celsius(hour.getTemperature()) + "\ntvTypeTemperature: C\n"));
		assertTrue(firstRow(R.id.lvHour), firstRow(R.id.lvHour).contains(context.getString(R.string.lbl_moon_phases) + " Full Moon\n"));
		backAndChooseFahrenheit();
		tap(page().findViewById(R.id.llMoreHour));
		assertTrue(firstRow(R.id.lvHour).contains("tvTemperature: " + Math.round(hour.getTemperature()) + "\ntvTypeTemperature: F\n"));
	}

	@Test
	public void dayNameOpensThatDaysHoursFetchedForItsDate() throws Exception {
		// The third day's start time, in seconds, keys the hours fetched when its name is tapped.
		long day = weather.getDaily().getData().get(2).getTime();
		tap(((RecyclerView) page().findViewById(R.id.rvDay)).getChildAt(2).findViewById(R.id.tv_day_of_week));
		WeatherEntity fetched = ApplicationModules.getInstance().getHourlyWeatherData(context, day, "Paris, France");
		DataHour first = fetched.getHourly().getData().get(0);
		assertEquals(day, first.getTime());
		// Twenty-four rows cover the chosen day, and the first one starts at that day's time.
		assertEquals(24, ((ListView) home.findViewById(R.id.lvHour)).getCount());
		// Because the chosen day is not today, the list must come from the fetch rather than the
		// home forecast.
		assertNotEquals(weather.getDaily().getData().get(0).getTime(), day);
		assertTrue(firstRow(R.id.lvHour).contains("tvTemperature: " + celsius(first.getTemperature()) + "\ntvTypeTemperature: C\n"));
		backAndChooseFahrenheit();
		tap(((RecyclerView) page().findViewById(R.id.rvDay)).getChildAt(2).findViewById(R.id.tv_day_of_week));
		assertTrue(firstRow(R.id.lvHour).contains("tvTemperature: " + Math.round(first.getTemperature()) + "\ntvTypeTemperature: F\n"));
	}

	@Test
	public void detailDialogsShowTheCurrentValues() throws Exception {
		Currently now = weather.getCurrently();
		tap(page().findViewById(R.id.tv_detail_weather_detail));
		String dialog = TestApp.screen(dialog());
		// Humidity is stored as a fraction, so 0.73 is shown as "73%".
		assertTrue(dialog, dialog.contains("tvHumidity: " + Math.round(now.getHumidity() * 100) + "%\n"));
		assertTrue(dialog, dialog.contains("text: Feels like\ntvWillHome: " + celsius(now.getApparentTemperature()) + "\ntext: Dew point\ntvDewPoint: " + celsius(now.getDewPoint()) + "\n"));
		assertTrue(dialog, dialog.contains("tvPressure: " + Math.round(now.getPressure()) + " mbar\n"));
		ShadowDialog.getLatestDialog().dismiss();
		SharedPreference.setString(context, "PRESSURE_UNIT", Pressure.inHg.toString());
		tap(page().findViewById(R.id.tv_detail_weather_detail));
		dialog = TestApp.screen(dialog()).replaceAll("(?s).*tvPressure: ([^\n]*) inHg\n.*", "$1");
		assertTrue(dialog, dialog.matches("\\d\\d\\.\\d\\d"));
		// mbar is multiplied by 0.02953, so 1013.25 becomes 29.92. The 0.006 tolerance covers
		// rounding to two decimals.
		assertEquals(now.getPressure() * 0.02953, Double.parseDouble(dialog), 0.006);
		ShadowDialog.getLatestDialog().dismiss();
		// The first tvTemperature on the page is the current temperature, and it is reused below
		// for the currently dialog.
		String temperature = TestApp.screen(page()).replaceAll("(?s).*?tvTemperature: ([^\n]*).*", "$1");
		assertEquals(celsius(now.getTemperature()), Long.parseLong(temperature));
		tap(page().findViewById(R.id.tv_detail_currently));
		dialog = TestApp.screen(dialog());
		assertTrue(dialog, dialog.contains("tvTemperature: " + temperature + "\ntvTypeTemperature: C\n"));
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void summaryTooLongForItsRowShowsTheDetailLinkToTheWholeText() throws Exception {
		String summary = "Light rain and breezy from the afternoon, continuing until the evening with fog";
		JSONObject json = new JSONObject(new Gson().toJson(weather));
		json.getJSONObject("currently").put("summary", summary);
		ApplicationModules.getInstance().saveWeatherData(context, "Paris, France", WeatherFormatter.parseWeatherEntity(json.toString()));
		launchHome();
		TextView shown = page().findViewById(R.id.tvSummary);
		assertTrue(shown.getLayout().getEllipsisCount(0) > 0);
		assertEquals(View.VISIBLE, page().findViewById(R.id.ll_detail_currently).getVisibility());
		// When the summary is cut, the currently link shows and the weather-detail link is gone.
		assertEquals(View.GONE, page().findViewById(R.id.ll_detail_weather_detail).getVisibility());
		tap(page().findViewById(R.id.tv_detail_currently));
		assertTrue(TestApp.screen(dialog()).contains("tvSummary: " + summary + "\n"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void weatherIconShowsAndTheRateButtonWritesItsWord() throws Exception {
		Bitmap icon = TestApp.drawn(page().findViewById(R.id.ivWeatherHome));
		// The centre pixel must be fully opaque, so the icon really draws.
		assertEquals(0xff, Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
		View rate = page().findViewById(R.id.iv_rate_home);
		assertEquals(context.getString(R.string.lbl_rate), rate.getContentDescription());
		Bitmap button = TestApp.drawn(rate);
		// An opaque pixel at x = 1 shows the button background reaches its left edge. Red values
		// above 200 along the midline show light text on it.
		assertEquals(0xff, Color.alpha(button.getPixel(1, button.getHeight() / 2)));
		int white = 0;
		for (int x = 0; x < button.getWidth(); x++) if (Color.red(button.getPixel(x, button.getHeight() / 2)) > 200) white++;
		assertTrue(white > 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loadedMiniRadarLiesOverItsPlaceholderMap() throws Exception {
		ViewGroup radar = page().findViewById(R.id.fl_container_radar);
		WebView web = radar.findViewById(R.id.web_radar_address);
		// Reporting the page as finished is what the app waits for before showing the radar.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		TestApp.run(100);
		assertEquals(View.VISIBLE, web.getVisibility());
		// Robolectric's WebView gets no frame to draw in, so the test asks what is drawn after it over the radar's middle
		Rect over = new Rect();
		for (int i = radar.indexOfChild(web) + 1; i < radar.getChildCount(); i++) {
			radar.getChildAt(i).getHitRect(over);
			assertTrue(radar.getChildAt(i).getVisibility() != View.VISIBLE || !over.contains(radar.getWidth() / 2, radar.getHeight() / 2));
		}
		// A JavaScript timeout makes the chrome client hide the WebView.
		shadowOf(web).getWebChromeClient().onJsTimeout();
		assertEquals(View.GONE, web.getVisibility());
		Bitmap placeholder = TestApp.drawn(radar);
		// With the WebView gone, the placeholder map drawn beneath it must be opaque at the
		// centre.
		assertEquals(0xff, Color.alpha(placeholder.getPixel(radar.getWidth() / 2, radar.getHeight() / 2)));
	}
}
