/*
 * Robolectric tests of the rating screen, the full-version prompt and the exit confirmation on the
 * home screen. Before each test the local server is running, the remembered flag is stored and
 * Paris is saved. launch clears the dialog record before building home and then waits eight
 * seconds, so each launch's dialogs are counted on their own; back delivers a back key press.
 */
package com.garbelix.weather.channel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.melnedor.lib.RateDialogActivity;
import com.melnedor.lib.RateDialogHelper;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class RateProExitTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WeatherServer server;

	@Before
	public void startServer() throws Exception {
		server = TestApp.startServer();
		PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
		TestApp.saveCity(app, "Paris, France", 48.85, 2.35);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static ActivityController<MainActivity> launch() throws Exception {
		// Clearing the record first means getShownDialogs lists only this launch's dialogs.
		ShadowDialog.reset();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		TestApp.run(8000);
		return home;
	}

	private static void back(MainActivity home) throws Exception {
		// Calling onKeyDown directly reaches the activity's own back handling without dispatching
		// through the window.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestApp.run(300);
	}

	@Test
	public void rateScreenOpensExactlyAtItsThreshold() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// With threshold 2 the calls run for i = 0..3. Only the third call (i == 2) starts
		// RateDialogActivity; the calls before and after it start nothing.
		for (int i = 0; i < 4; i++) {
			RateDialogHelper.countAndShowRate(screen, 2);
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(i == 2 ? RateDialogActivity.class.getName() : null, started == null ? null : started.getComponent().getClassName());
		}
		WeatherFormatter.rateApp(screen);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());

		RateDialogActivity rate = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		TestApp.run(100);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());
	}

	@Test
	public void fullVersionPromptShowsOnTheThirdLaunch() throws Exception {
		// All three launches share one test, so whatever is stored between launches carries over;
		// only the third may show the prompt.
		for (int n = 1; n <= 3; n++) {
			ActivityController<MainActivity> home = launch();
			boolean prompted = false;
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				prompted |= TestApp.screen(d.getWindow().getDecorView()).contains(app.getString(R.string.lbl_get_pro_version_title));
			}
			assertEquals(n == 3, prompted);
			// Ending the full lifecycle lets the next launch build a fresh activity.
			home.pause().stop().destroy();
		}
	}

	@Test
	public void homeClosedDuringTheSplashGoesNoFurther() throws Exception {
		// Home is destroyed right after create, and the three seconds let delayed work run. The
		// stored GET_PRO_APP_VERSION value must then still be 0.
		Robolectric.buildActivity(MainActivity.class).create().destroy();
		TestApp.run(3000);
		assertEquals(0, SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0));
	}

	@Test
	public void backOnHomeAsksToExitUntilToldNotTo() throws Exception {
		MainActivity home = launch().get();
		back(home);
		android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
		exit.getButton(Dialog.BUTTON_POSITIVE).performClick();
		TestApp.run(300);
		assertTrue(home.isFinishing());

		MainActivity again = launch().get();
		// The dialog record is cleared after launching, so any dialog seen afterwards can only
		// come from this back press.
		ShadowDialog.reset();
		back(again);
		assertTrue(again.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
