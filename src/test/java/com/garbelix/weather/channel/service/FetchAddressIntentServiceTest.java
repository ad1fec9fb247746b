/*
 * Runs FetchAddressIntentService's handler directly on a Paris location under Robolectric, where
 * the geocoder finds nothing. It then checks the failure code and message the service sends back
 * to the caller's ResultReceiver.
 */
package com.garbelix.weather.channel.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetchAddressIntentServiceTest {
	/**
	 * The code starts at -1 and the text at null, so the asserts fail if the receiver was never
	 * called.
	 */
	private int code = -1;
	private String text;

	@Test
	public void answersAFailureCodeWhenTheGeocoderHasNothing() {
		Location location = new Location("test");
		location.setLatitude(48.85);
		location.setLongitude(2.35);
		// Because it is built with a null handler, the receiver runs onReceiveResult on the
		// sending thread, so both fields are set before onHandleIntent returns.
		Intent intent = new Intent().putExtra("com.garbelix.weather.channel.RECEIVER", new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				code = resultCode;
				text = resultData.getString("com.garbelix.weather.channel.RESULT_DATA_KEY");
			}
		}).putExtra("com.garbelix.weather.channel.LOCATION_DATA_EXTRA", location);
		// Result code 1 is the failure code the service sends when no address comes back.
		Robolectric.buildIntentService(FetchAddressIntentService.class).create().get().onHandleIntent(intent);
		assertEquals(1, code);
		assertEquals("No address found", text);
	}
}
