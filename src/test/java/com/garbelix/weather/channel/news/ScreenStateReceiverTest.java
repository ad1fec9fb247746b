package com.garbelix.weather.channel.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.Preference;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateReceiverTest {

	@Test
	public void screenOnShowsTheDaysNewsOnceAndScreenOffClosesIt() {
		assumeTrue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 5);
		Context context = RuntimeEnvironment.getApplication();
		Preference.saveAddress(context, new Address("Paris, France", false));
		long now = System.currentTimeMillis() / 1000;
		ApplicationModules.getInstants().saveWeatherData(context, "Paris, France", WeatherFormatter.parseWeatherEntity(
				"{\"timezone\":\"Europe/Paris\",\"offset\":\"1\",\"currently\":{\"time\":" + now + ",\"icon\":\"rain\",\"summary\":\"Rain\"},"
						+ "\"daily\":{\"data\":[{\"time\":" + now + ",\"temperatureMin\":40,\"temperatureMax\":50}]}}"));
		SharedPreference.setString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", "01/01/2000");
		ScreenStateReceiver receiver = new ScreenStateReceiver();
		receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(WeatherNewsHelper.shouldShowWeatherNews(context));
		receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_OFF));
		assertFalse(dialog.isShowing());
	}
}
