/*
 * Runs home-screen widget providers under Robolectric against a local weather server, saving
 * cities and checking what each widget shows. addWidget forces SDK 25 so the providers'
 * JobIntentService work goes through startService, clears the cached enqueuers, and leaves only
 * the tested provider registered. runWidgetService then builds the started WidgetService and waits
 * until it stops itself. Screens are read as text from ShadowAppWidgetManager's views. Tests cover
 * the empty widget filling when a city is added, Celsius temperatures from the stored Fahrenheit
 * data, the transparent widgets' next and refresh taps and time zone, a blank rain chance, the
 * daily list factory, refetching stale data, the widget gallery and the widget settings. After
 * each test the real SDK_INT is restored.
 */
package com.garbelix.weather.channel.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;

import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.service.WidgetService;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.widget_guide.AppWidgetSettingActivity;
import com.garbelix.weather.channel.widget_guide.AppWidgetsGuideActivity;
import com.garbelix.weather.channel.widgets.provider.BaseWeatherWidget;
import com.garbelix.weather.channel.widgets.transparent.WidgetTransparentDailyService;
import com.garbelix.weather.channel.widgets.transparent.WidgetTransparentProvider_4x1;
import com.garbelix.weather.channel.widgets.transparent.WidgetTransparentProvider_4x2;
import com.garbelix.weather.channel.widgets.transparent.WidgetTransparentProvider_4x3;

import com.google.gson.Gson;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import weatherserver.WeatherServer;

/** Home-screen widgets against the local server; the widgets' WidgetService work is run as a started service. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of the app's AppWidgetManager, which creates widgets and holds their
	 * views.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final int sdk = Build.VERSION.SDK_INT;
	private WeatherServer server;

	@Before
	public void start() throws Exception {
		server = TestApp.startServer();
		PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
	}

	@After
	public void stop() {
		server.stop();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	/** JobIntentService below O hands its work to startService, which the test then runs; Robolectric broadcasts
	 *  an explicit intent to every receiver whose filter matches, so only this provider is left registered. */
	private int addWidget(Class<? extends AppWidgetProvider> provider) {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
		// JobIntentService caches one enqueuer per component in this static map; clearing it stops
		// an enqueuer built under another SDK value from being reused.
		ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Unregisters every other weather widget provider, so an update broadcast reaches only
			// the one under test.
			if (w.broadcastReceiver instanceof BaseWeatherWidget && w.broadcastReceiver.getClass() != provider) app.unregisterReceiver(w.broadcastReceiver);
		}
		// The empty layout is the host's starting view, which the provider replaces with its own.
		return widgets.createWidget(provider, R.layout.view_widget_empty);
	}

	private void runWidgetService() throws InterruptedException {
		TestApp.run(100);
		// Builds the service from the intent the provider started and sends it one start command.
		WidgetService service = Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		// Waits in 200 ms steps, at most 100 times (20 seconds in all), until the service has
		// called stopSelf.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) TestApp.run(200);
		TestApp.run(100);
	}

	private void savePlace(String name, double lat, double lng) {
		TestApp.saveCity(app, name, lat, lng);
	}

	private WeatherEntity saved(String name) {
		return ApplicationModules.getInstance().getWeatherData(app, name);
	}

	private String screen(int id) {
		return TestApp.screen(widgets.getViewFor(id));
	}

	/**
	 * Rounds the Fahrenheit reading before converting. For example, 68.6°F becomes 69, then 20.56,
	 * shown as 21; converting first would give 20.33, shown as 20.
	 */
	private static long celsius(double fahrenheit) {
		return Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(fahrenheit)));
	}

	@Test
	public void classicWidgetShowsTheSavedCitysWeatherOnceFetched() throws Exception {
		int id = addWidget(WidgetProvider_4x2.class);
		// Before any city is saved, the widget shows the not-found label.
		assertTrue(screen(id).contains("tv_location_not_found: " + app.getString(R.string.lbl_location_not_found)));
		savePlace("Paris, France", 48.85, 2.35);
		runWidgetService();
		WeatherEntity paris = saved("Paris, France");
		String screen = screen(id);
		// Address, temperature, C and summary must appear in this order, one per line.
		assertTrue(screen, screen.contains("tv_widget_address_name: Paris, France\ntv_widget_temperature: " + celsius(paris.getCurrently().getTemperature())
				+ "\ntv_widget_temp_unit: C\ntv_widget_summary: " + paris.getCurrently().getSummary()));
	}

	@Test
	public void listWidgetShowingLocationNotFoundFillsWhenACityIsAdded() throws Exception {
		int id = addWidget(WidgetProvider_4x3.class);
		assertTrue(screen(id).contains("tv_location_not_found: " + app.getString(R.string.lbl_location_not_found)));
		savePlace("Paris, France", 48.85, 2.35);
		runWidgetService();
		String screen = screen(id);
		assertTrue(screen, screen.contains("tv_widget_address_name: Paris, France\ntv_widget_temperature: " + celsius(saved("Paris, France").getCurrently().getTemperature())));
	}

	@Test
	public void twelveHourClockShowsAmPmBeforeTheWeatherArrives() throws Exception {
		PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
		savePlace("Paris, France", 48.85, 2.35);
		int id = addWidget(WidgetProvider_4x3.class);
		String screen = screen(id);
		// Before the service runs, the 12-hour widget must already show the AM or PM marker for
		// now, formatted with the same pattern "a".
		assertTrue(screen, screen.contains("tv_widget_hour_type: " + UtilsLib.getDateTime(System.currentTimeMillis(), "a")));
	}

	@Test
	public void cityOnThePrimeMeridianIsFetched() throws Exception {
		int id = addWidget(WidgetProvider_4x2.class);
		// Longitude 0 must still be treated as a real place and fetched.
		savePlace("Greenwich, United Kingdom", 51.48, 0);
		runWidgetService();
		assertTrue(screen(id).contains("tv_widget_temperature: " + celsius(saved("Greenwich, United Kingdom").getCurrently().getTemperature())));
	}

	@Test
	public void transparentWidgetShowsTheCityAndTheNextOneOnTap() throws Exception {
		savePlace("Paris, France", 48.85, 2.35);
		savePlace("Sydney, Australia", -33.87, 151.21);
		int id = addWidget(WidgetTransparentProvider_4x2.class);
		runWidgetService();
		String screen = screen(id);
		assertTrue(screen, screen.contains("tv_address_name: Paris, France\ntv_temp: " + celsius(saved("Paris, France").getCurrently().getTemperature())));
		// The next arrow moves the widget to the second saved city, and the service runs again to
		// draw it.
		widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
		runWidgetService();
		screen = screen(id);
		assertTrue(screen, screen.contains("tv_address_name: Sydney, Australia\ntv_temp: " + celsius(saved("Sydney, Australia").getCurrently().getTemperature())));
		// a full update replaces what a host shows, as when it inflates the widget again
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// With views recreated on every update, the refresh must still show Sydney, so the next
		// tap's choice survives a full redraw.
		widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
		TestApp.run(100);
		screen = screen(id);
		assertTrue(screen, screen.contains("tv_address_name: Sydney, Australia\ntv_temp: " + celsius(saved("Sydney, Australia").getCurrently().getTemperature())));
	}

	@Test
	public void transparentWidgetDatesTheCityInItsOwnTimeZone() throws Exception {
		TimeZone device = TimeZone.getDefault();
		// a day behind Auckland at every hour, so the two dates never match
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		try {
			savePlace("Auckland, New Zealand", -36.85, 174.76);
			int id = addWidget(WidgetTransparentProvider_4x1.class);
			runWidgetService();
			String screen = screen(id);
			// The weekday must come from Pacific/Auckland, not from the device zone.
			assertTrue(screen, screen.contains("tv_widget_date: " + WeatherFormatter.formatTime(System.currentTimeMillis(), "Pacific/Auckland", "EEE")));
		} finally {
			TimeZone.setDefault(device);
		}
	}

	@Test
	public void rainChanceThatIsNoNumberShowsZero() throws Exception {
		savePlace("Paris, France", 48.85, 2.35);
		addWidget(WidgetTransparentProvider_4x3.class);
		runWidgetService();
		// The stored weather is one JSON object keyed by city, and each value is itself a JSON
		// string, so the Paris entry is parsed, changed and written back as text.
		JSONObject root = new JSONObject(SharedPreference.getString(app, "com.garbelix.weather.channelWEATHER_DATA", "{}"));
		JSONObject paris = new JSONObject(root.getString("Paris, France"));
		// Puts an empty string where a number belongs.
		paris.getJSONObject("currently").put("precipProbability", "");
		SharedPreference.setString(app, "com.garbelix.weather.channelWEATHER_DATA", root.put("Paris, France", paris.toString()).toString());
		String type = WeatherFormatter.getPrecipTypeName(app, saved("Paris, France").getCurrently().getPrecipType());
		// A new widget is drawn from the edited data without running the service, so the blank
		// value must read as 0%.
		String screen = screen(addWidget(WidgetTransparentProvider_4x3.class));
		assertTrue(screen, screen.contains("tv_rain_probability: (" + type + ") 0%\n"));
		screen = screen(addWidget(WidgetProvider_4x4.class));
		assertTrue(screen, screen.contains("tv_widget_chance_of_rain: " + app.getString(R.string.lbl_rain_probability) + " (" + type + ") 0%\n"));
	}

	@Test
	public void dailyListFactoryShowsFiveDays() throws Exception {
		savePlace("Paris, France", 48.85, 2.35);
		int id = addWidget(WidgetProvider_4x4.class);
		runWidgetService();
		// setupService creates the daily list service, and its factory is asked for this widget's
		// id, as a host would ask.
		RemoteViewsService.RemoteViewsFactory days = Robolectric.setupService(WidgetTransparentDailyService.class)
				.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		days.onCreate();
		List<DataDay> data = saved("Paris, France").getDaily().getData();
		// Five rows, each ending with the day's max and then min, converted to Celsius and
		// rounded.
		assertEquals(5, days.getCount());
		for (int i = 0; i < 5; i++) {
			assertTrue(TestApp.screen(days.getViewAt(i).apply(app, new FrameLayout(app))).endsWith(
					"tv_temp_max_item_widget_hourly: " + Math.round(WeatherFormatter.fahrenheitToCelsius(data.get(i).getTemperatureMax()))
					+ "\ntv_temp_min_item_widget_hourly: " + Math.round(WeatherFormatter.fahrenheitToCelsius(data.get(i).getTemperatureMin())) + "\n"));
		}
		// the next page ends with the forecast's last day
		WidgetHelper.dailyNextPageWidgetIds.add(String.valueOf(id));
		days.onDataSetChanged();
		// Row 4 must start with that last day's weekday, formatted from its seconds timestamp in
		// the city's own time zone.
		assertTrue(TestApp.screen(days.getViewAt(4).apply(app, new FrameLayout(app))).startsWith("tv_day_item_widget_hourly: "
				+ WeatherFormatter.formatTime(data.get(data.size() - 1).getTime() * 1000L, saved("Paris, France").getTimezone(), "EEE") + "\n"));
		ListView hours = widgets.getViewFor(id).findViewById(R.id.widget_hourly_list);
		// The hourly list has its empty view set, so an empty list shows a placeholder.
		assertEquals(R.id.widget_hourly_empty, hours.getEmptyView().getId());
	}

	@Test
	public void staleDataIsFetchedAgain() throws Exception {
		savePlace("Paris, France", 48.85, 2.35);
		int id = addWidget(WidgetProvider_4x1.class);
		runWidgetService();
		WeatherEntity stale = saved("Paris, France");
		// One hour back, the age the next assertions treat as stale.
		stale.setUpdatedTime(System.currentTimeMillis() - 3600000);
		// saveWeatherData stamps the current time, so the hour-old entity is stored as the app stores it, by hand
		JSONObject root = new JSONObject(SharedPreference.getString(app, "com.garbelix.weather.channelWEATHER_DATA", "{}"));
		SharedPreference.setString(app, "com.garbelix.weather.channelWEATHER_DATA", root.put("Paris, France", new Gson().toJson(stale)).toString());
		assertTrue(System.currentTimeMillis() - saved("Paris, France").getUpdatedTime() >= 3600000);
		// After updateWidgets, the service run must refetch the hour-old data and store a fresh
		// time.
		WeatherFormatter.updateWidgets(app);
		runWidgetService();
		// The update time is within a minute of now, so the refetch happened.
		assertTrue(System.currentTimeMillis() - saved("Paris, France").getUpdatedTime() < 60000);
		assertTrue(screen(id).contains("tv_widget_temperature: " + celsius(saved("Paris, France").getCurrently().getTemperature())));
	}

	@Test
	public void drawerOpensTheGalleryOfSixteenWidgetsAndACardTheHowTo() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.ll_weather_widgets).performClick();
		AppWidgetsGuideActivity gallery = Robolectric.buildActivity(AppWidgetsGuideActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		RecyclerView previews = gallery.findViewById(R.id.rv_app_widgets);
		// Sixteen previews; tapping the first card opens the how-to text in the gallery's fragment
		// container.
		assertEquals(16, previews.getAdapter().getItemCount());
		previews.getChildAt(0).findViewById(R.id.card_view).performClick();
		TestApp.run(100);
		assertTrue(TestApp.screen(gallery.findViewById(R.id.fragment_container)).contains(app.getString(R.string.lbl_how_to_add_widget)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsHideTheIconAndChangeTheOpacityOfWidgets() throws Exception {
		savePlace("Paris, France", 48.85, 2.35);
		int id = addWidget(WidgetTransparentProvider_4x1.class);
		// Opacity before the change, read from the widget's background bitmap.
		int alpha = backgroundAlpha(id);
		AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
		settings.findViewById(R.id.switch_show_setting_on_widget).performClick();
		settings.findViewById(R.id.switch_open_calendar).performClick();
		settings.findViewById(R.id.rl_change_opacity).performClick();
		TestApp.run(100);
		SeekBar opacity = settings.findViewById(R.id.sb_widget_opacity);
		opacity.setProgress(80);
		// setProgress does not call onStopTrackingTouch, so the listener is called by hand, as
		// when a user lets go.
		shadowOf(opacity).getOnSeekBarChangeListener().onStopTrackingTouch(opacity);
		// the screen redraws through its own context's AppWidgetManager, which Robolectric keeps apart: the clock tick redraws
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		TestApp.run(100);
		// After the redraw, the settings icon is hidden and the background is more opaque.
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_widget_setting).getVisibility());
		assertTrue(backgroundAlpha(id) > alpha);
		widgets.getViewFor(id).findViewById(R.id.tv_widget_date).performClick();
		TestApp.run(100);
		// With the calendar switch on, a date tap starts an activity whose selector has the
		// calendar category.
		assertTrue(shadowOf(app).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
	}

	/**
	 * Alpha of the top-left pixel: the top byte of the ARGB int, shifted unsigned so that
	 * 0x80FFFFFF gives 128 rather than a negative number.
	 */
	private int backgroundAlpha(int id) {
		return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.iv_background_widget)).getDrawable()).getBitmap().getPixel(0, 0) >>> 24;
	}
}
