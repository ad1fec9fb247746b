package com.garbelix.weather.channel.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.location.Geometry;
import com.garbelix.weather.channel.models.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationServiceTest {

	@Test
	public void fetchesTheFirstAddressWeatherAndNotifiesTheDayForecast() throws Exception {
		WeatherServer server = WeatherServer.start(0);
		AppConfig.apiBaseUrl = "http://127.0.0.1:" + server.getPort();
		Context context = RuntimeEnvironment.getApplication();
		Address address = new Address("Paris, France", false);
		address.setGeometry(new Geometry(new Location(48.85, 2.35)));
		Preference.saveAddress(context, address);
		PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", context);
		Robolectric.buildService(DailyNotificationService.class, new Intent().putExtra("HOUR_OF_DAY", 6)).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 1000 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		server.stop();
		Notification notification = shadowOf(manager).getNotification(1123);
		assertTrue(shadowOf(notification).getContentTitle().toString().startsWith("Paris, France - "));
		assertTrue(shadowOf(notification).getContentText().toString().endsWith("\u00b0C"));
		assertNotNull(ApplicationModules.getInstants().getWeatherData(context, "Paris, France"));
	}
}
