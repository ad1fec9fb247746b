/*
 * Robolectric tests for two notifications. The ongoing one, from OngoingNotificationService, has
 * id 1122; the daily forecast, from a scheduled job, has id 1123. Before each test the weather
 * server starts and Paris is saved as the first city. The ongoing test calls the service's private
 * onHandleWork by reflection on a worker thread while the test thread pumps the looper. The daily
 * test runs the scheduled job request directly through the job library's proxy, then starts the
 * service intent that job produced.
 */
package com.garbelix.weather.channel.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.TestApp;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.service.DailyNotificationService;
import com.garbelix.weather.channel.service.OngoingNotificationService;
import com.garbelix.weather.channel.util.NotificationScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private WeatherServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void saveCity() throws Exception {
		server = TestApp.startServer();
		TestApp.saveCity(context, "Paris, France", 48.85, 2.35);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void ongoingNotificationShowsTheFirstCitysTemperatureUntilCancelled() throws Exception {
		PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
		PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
		OngoingNotificationService service = Robolectric.setupService(OngoingNotificationService.class);
		// onHandleWork is not public, so it is reached by reflection with setAccessible.
		Method work = OngoingNotificationService.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		// The work runs on its own thread while the loop below advances app time in 100 ms steps,
		// so anything it posts to the main looper can run. An exception there ends only that
		// thread, and the test then fails on the missing notification.
		Thread thread = new Thread(() -> {
			try {
				work.invoke(service, new Intent());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		while (thread.isAlive()) TestApp.run(100);
		Notification notification = shadowOf(manager).getNotification(1122);
		TextView temperature = notification.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.tv_temperature);
		// The expected number is the temperature the service cached for Paris, rounded. With the
		// Fahrenheit setting, the text must begin with that number followed by "°F (".
		long expected = Math.round(ApplicationModules.getInstance().getWeatherData(context, "Paris, France").getCurrently().getTemperature());
		assertTrue(temperature.getText().toString(), temperature.getText().toString().startsWith(expected + "\u00b0F ("));
		// The notification must carry the ongoing flag so the user cannot swipe it away.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Cancelling through the scheduler must remove notification 1122.
		NotificationScheduler.cancelNotifications(context);
		assertNull(shadowOf(manager).getNotification(1122));
	}

	@Test
	public void dailyJobNotifiesTheDaysForecast() throws Exception {
		// Celsius is chosen so the daily text must end in "°C".
		PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", context);
		NotificationScheduler.scheduleDailyNotifications(context);
		// Takes the first request under this tag. If scheduling created none, next() throws.
		JobRequest request = JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").iterator().next();
		// Runs the job at once through the library's common proxy instead of waiting for the
		// platform scheduler.
		new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The intent the job started must carry HOUR_OF_DAY 6. If the extra were missing, the
		// default 0 would fail the check.
		assertEquals(6, started.getIntExtra("HOUR_OF_DAY", 0));
		Robolectric.buildService(DailyNotificationService.class, started).create().startCommand(0, 1);
		// Up to 50 rounds of 100 ms of app time while the service fetches the forecast and posts
		// the notification.
		for (int i = 0; i < 50 && shadowOf(manager).getNotification(1123) == null; i++) TestApp.run(100);
		Notification notification = shadowOf(manager).getNotification(1123);
		// The title starts with the first city's name followed by " - ".
		assertTrue(shadowOf(notification).getContentTitle().toString().startsWith("Paris, France - "));
		assertTrue(shadowOf(notification).getContentText().toString().endsWith("\u00b0C"));
	}
}
