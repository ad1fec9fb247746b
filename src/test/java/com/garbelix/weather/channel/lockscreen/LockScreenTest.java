/*
 * Robolectric tests for the lock-screen overlay that LockScreenService draws. They cover turning
 * it on from the home screen, its content, its audio focus, and the unlock bar and swipe that
 * dismiss it. Before each test the weather server starts and Paris is saved as a city. start
 * builds and starts the service, then lets 3000 ms of app time pass so it can load weather and add
 * its view. windows lists every view the shadow window manager holds, and overlay takes the last
 * one added.
 */
package com.garbelix.weather.channel.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.service.LockScreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import weatherserver.WeatherServer;

/** The lock-screen overlay as the user turns it on, reads it and dismisses it. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private WeatherServer server;

	@Before
	public void saveParis() throws Exception {
		server = TestApp.startServer();
		PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
		TestApp.saveCity(app, "Paris, France", 48.85, 2.35);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static List<View> windows(Context context) {
		// Robolectric's shadow window manager keeps the views added to it. Whether the overlay is
		// present is therefore a plain list check.
		return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static LockScreenService start(Intent intent) throws Exception {
		LockScreenService service = Robolectric.buildService(LockScreenService.class, intent).create().startCommand(0, 1).get();
		TestApp.run(3000);
		return service;
	}

	private static View overlay(Context service) {
		List<View> views = windows(service);
		// The newest window is taken as the overlay. This throws if the service added none.
		return views.get(views.size() - 1);
	}

	@Test
	public void lockIconShowsFirstCitysWeatherOverlay() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.run(3000);
		// Without overlay permission, the lock icon opens the system overlay settings and leaves
		// KEY_LOCK_SCREEN off.
		home.findViewById(R.id.ll_lock_home).performClick();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());
		assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));

		// Once the permission is granted, the same click starts LockScreenService. The test runs
		// the recorded start intent itself.
		ShadowSettings.setCanDrawOverlays(true);
		home.findViewById(R.id.ll_lock_home).performClick();
		String screen = TestApp.screen(overlay(start(shadowOf(home).getNextStartedService())));
		System.out.println(screen);
		// The current temperature is captured and must reappear in the details field through the
		// backreference \1. At least one hourly item and one daily item must follow, and the time
		// must read as two digits, a colon and two digits.
		assertTrue(screen, screen.matches("(?s).*tv_address_lock: Paris, France\ntv_time_hour_lock: \\d\\d:\\d\\d.*"
				+ "tv_temperature_lock: (-?\\d+)\n.*tvHourItem: .*tv_temperature_lock_details: \\1\n.*tvDayItem: .*"));
	}

	@Test
	public void unlockGivesTheAudioFocusBack() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		// The setting is turned on directly, skipping the home-screen path.
		PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
		LockScreenService service = start(new Intent(app, LockScreenService.class));
		ShadowAudioManager audio = shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE));
		((SwipeLayout) overlay(service)).open(false, true);
		// The listener that gives up focus must be the same object that requested it, so the focus
		// is actually returned.
		assertEquals(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void settingsUnlockBarAndSwipeDismissTheOverlay() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
		LockScreenService service = start(new Intent(app, LockScreenService.class));
		View lock = overlay(service);
		// Toggling the notification switch in the settings dialog and tapping done stores
		// KEY_DAILY_NOTIFICATION as the string "true".
		lock.findViewById(R.id.iv_setting_lock).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.tg_notifi_screen_menu).performClick();
		settings.findViewById(R.id.tvDoneLock).performClick();
		assertEquals("true", PreferenceHelper.getStringSPR("KEY_DAILY_NOTIFICATION", app));

		View bar = lock.findViewById(R.id.iv_unlock);
		// A drag from x 5 to x 2000 along the unlock bar, with event times 0, 10 and 20 ms, counts
		// as a full slide. The service must then stop itself and take its view down.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 2000, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 2000, 5, 0));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(windows(service).contains(lock));

		// A second, fresh service is dismissed by swipe this time, and it must leave no windows
		// behind.
		LockScreenService again = start(new Intent(app, LockScreenService.class));
		((SwipeLayout) overlay(again)).open(false, true);
		assertTrue(shadowOf(again).isStoppedBySelf());
		assertTrue(windows(again).isEmpty());
	}
}
