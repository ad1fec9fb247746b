/*
 * Robolectric tests for the saved-location list opened by clicking the toolbar title in
 * MainActivity, the city search it opens, and how adding, selecting and deleting cities change the
 * ViewPager. Activities started for a result are not launched by Robolectric. open therefore takes
 * the pending request from the parent's shadow, builds that activity and remembers its intent in
 * requests. close then hands the child's result code and data back to the parent. For a given
 * child, open must come before close, because close looks up the intent open stored. add wraps
 * both steps around a typed search.
 */
package com.garbelix.weather.channel.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.activities.SearchLocationActivity;
import com.garbelix.weather.channel.database.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import weatherserver.WeatherServer;

/** The location list (from the title) with city search, selection and delete, as the pager shows them. */
@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Maps each child built by open to the intent that started it, so close can answer the right
	 * request.
	 */
	private final Map<Activity, Intent> requests = new HashMap<>();
	private WeatherServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void searchedCitiesAreAddedAndSelected() throws Exception {
		MainActivity home = openListFrom();
		Activity list = open(home);
		// Pressing back with no saved city must leave the list open, which the next line checks.
		list.onBackPressed();
		assertFalse(list.isFinishing());
		// An empty query shows no results, so add clicks nothing and returns an empty string.
		assertEquals("", add(list, ""));
		// The partial texts "Berl" and "Anchor" each give exactly one result row on the server,
		// and add selects it.
		assertEquals("tv_info_location_search: Berlin, Germany\n", add(list, "Berl"));
		assertEquals("tv_info_location_search: Anchorage, Alaska, United States\n", add(list, "Anchor"));
		RecyclerView rows = list.findViewById(R.id.rv_my_location);
		// Both rows appear in the order they were added.
		assertEquals("tvInfoLocation: Berlin, Germany\ntvInfoLocation: Anchorage, Alaska, United States\n", TestApp.screen(rows));
		// Clicking the second row selects Anchorage. After the result returns, the pager has 5
		// pages and shows item 2, the page after the first city page at item 1.
		rows.getChildAt(1).findViewById(R.id.ll_my_location).performClick();
		close(home, list);
		ViewPager pager = home.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void searchKeyShowsTheServersCitiesElseTheCachedOnes() throws Exception {
		Activity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
		EditText field = search.findViewById(R.id.et_search_location);
		ListView results = search.findViewById(R.id.lv_search_location);
		View spinner = search.findViewById(R.id.progressBar);
		View recent = search.findViewById(R.id.tv_recent_address_searched);
		// a trailing space: the search key's results still end the wait
		field.setText("Paris ");
		// Waits until typing alone has filled the results, before the search key is pressed.
		waitFor(() -> !TestApp.screen(results).isEmpty());
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// 20 rounds of 100 ms sleep plus 100 ms of app time give the search key's request about 2
		// s to finish and hide the spinner.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			TestApp.run(100);
		}
		assertEquals(View.GONE, spinner.getVisibility());

		// no answer within the timeout: the cached cities are shown again
		AppConfig.apiBaseUrl = "http://127.0.0.1:1";
		field.setText("Paris");
		waitFor(() -> recent.getVisibility() == View.VISIBLE);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Pressing search hides the recent list at once, before any answer arrives.
		assertEquals(View.GONE, recent.getVisibility());
		// 10500 ms of app time pass beyond the request timeout. After that, the cached list must
		// return and the spinner must be gone.
		TestApp.run(10500);
		waitFor(() -> recent.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, recent.getVisibility());
		assertEquals(View.GONE, spinner.getVisibility());
	}

	/**
	 * Up to 60 rounds of 200 ms sleep plus 100 ms of app time. It returns quietly if the condition
	 * never holds, so the caller's assertion reports the failure.
	 */
	private static void waitFor(java.util.function.BooleanSupplier shown) throws Exception {
		for (int i = 0; i < 60 && !shown.getAsBoolean(); i++) {
			Thread.sleep(200);
			TestApp.run(100);
		}
	}

	@Test
	public void deletedCityLeavesListAndPager() throws Exception {
		// Both cities are stored before MainActivity is built. As in the add test, two cities give
		// 5 pages.
		save("Paris, France", 48.85, 2.35);
		save("Sydney, Australia", -33.87, 151.21);
		MainActivity home = openListFrom();
		ViewPager pager = home.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		Activity list = open(home);
		RecyclerView rows = list.findViewById(R.id.rv_my_location);
		// Delete on the first row asks for confirmation, and the positive button confirms it.
		rows.getChildAt(0).findViewById(R.id.ivDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.run(500);
		assertEquals("tvInfoLocation: Sydney, Australia\n", TestApp.screen(rows));
		// Sydney is still saved, so back now closes the list and sets its result for close to
		// deliver.
		list.onBackPressed();
		close(home, list);
		// One page fewer, and the remaining city takes over the title.
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(TestApp.screen(home.getWindow().getDecorView()).contains("tvTitle: Sydney, Australia\n"));
	}

	/**
	 * 4000 ms let the activity load before the title click starts the list for a result. The
	 * caller must then call open to bring it up.
	 */
	private MainActivity openListFrom() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.run(4000);
		home.findViewById(R.id.llTitleToolbar).performClick();
		return home;
	}

	/** Starts the screen the parent opened for a result. */
	@SuppressWarnings("unchecked")
	private Activity open(Activity parent) throws Exception {
		ShadowActivity.IntentForResult request;
		// Skips requests whose intent names no component until one names an activity class. If
		// none is left, the shadow returns null and reading request.intent throws.
		do request = shadowOf(parent).getNextStartedActivityForResult(); while (request.intent.getComponent() == null);
		// The class is loaded by the name in the intent, so the unchecked cast holds only if that
		// name is an Activity.
		Activity child = Robolectric.buildActivity((Class<Activity>) Class.forName(request.intent.getComponent().getClassName()), request.intent).setup().get();
		requests.put(child, request.intent);
		TestApp.run(1000);
		return child;
	}

	private void close(Activity parent, Activity child) throws Exception {
		// Passes back the result code and data the child set. The 5000 ms then let the parent
		// reload its pages.
		shadowOf(parent).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		TestApp.run(5000);
	}

	/** Adds a city from the list by typing into the search; answers the results shown. */
	private String add(Activity list, String text) throws Exception {
		list.findViewById(R.id.ll_add_location).performClick();
		Activity search = open(list);
		((EditText) search.findViewById(R.id.et_search_location)).setText(text);
		ListView results = search.findViewById(R.id.lv_search_location);
		// The loop is skipped for empty text, which would never produce results, so it does not
		// wait about 12 s for nothing.
		TestApp.run(1000);
		for (int i = 0; i < 60 && !text.isEmpty() && TestApp.screen(results).isEmpty(); i++) {
			Thread.sleep(200);
			TestApp.run(100);
		}
		String shown = TestApp.screen(results);
		// The row is built by the adapter's getView with no recycled view, and the click relies on
		// the handler the adapter sets on it.
		if (!shown.isEmpty()) results.getAdapter().getView(0, null, results).findViewById(R.id.ll_item_search).performClick();
		close(list, search);
		return shown;
	}

	private void save(String name, double lat, double lng) {
		TestApp.saveCity(app, name, lat, lng);
	}
}
