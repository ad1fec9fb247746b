/*
 * Robolectric tests for the network layer against a local WeatherServer: WeatherFetcher,
 * HttpRequestTask with UrlBuilder URLs, and LocationDetector. Every request reports to an Answer
 * listener. await pumps the main looper until a callback has set the request type, because the
 * callbacks arrive through that looper. Before each test the server starts on a free port and
 * AppConfig.apiBaseUrl points at it. After each test the server stops.
 */
package com.garbelix.weather.channel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbelix.weather.channel.AppConfig;
import com.garbelix.weather.channel.models.LocationNetwork;
import com.garbelix.weather.channel.models.address.CurrentLocation;
import com.garbelix.weather.channel.models.location.ResultSearch;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private WeatherServer server;

	/**
	 * type also serves as the done flag, set by either callback. body is filled only on success
	 * and errorCode only on error, so a failed request leaves body null.
	 */
	static class Answer implements WeatherListener {
		RequestType type;
		String body;
		int errorCode;

		public void onWeatherSuccess(RequestType type, String body, String extra) {
			this.type = type;
			this.body = body;
		}

		public void onWeatherError(RequestType type, int code, String message) {
			this.type = type;
			errorCode = code;
		}

		Answer await() throws InterruptedException {
			// Up to 1000 rounds of 10 ms, about 10 s. If no callback arrived, it returns with type
			// still null and the caller's assertion fails.
			for (int i = 0; i < 1000 && type == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return this;
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server bind any free port, which getPort then reports.
		server = WeatherServer.start(0);
		AppConfig.apiBaseUrl = "http://127.0.0.1:" + server.getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private double temperature(double lat, double lng) throws Exception {
		Answer answer = new Answer();
		new WeatherFetcher(answer).getWeatherData(lat, lng, 0);
		assertEquals(RequestType.WEATHER_REQUEST, answer.await().type);
		return WeatherFormatter.parseWeatherEntity(answer.body).getCurrently().getTemperature();
	}

	@Test
	public void forecastDependsOnThePlace() throws Exception {
		// Two far-apart places must differ by more than 1.0 degree, the tolerance given to
		// assertNotEquals.
		assertNotEquals(temperature(64.1, -21.9), temperature(1.35, 103.8), 1.0);
	}

	@Test
	public void geocodeSearchFindsCity() throws Exception {
		Answer answer = new Answer();
		// The prefix "tok" alone must be enough for the server to put Tokyo first in the geocoding
		// results.
		new HttpRequestTask().execute(UrlBuilder.buildGeocodeUrl("tok"), "SEARCH_ADDRESS", true, answer, RequestType.LOCATION_REQUEST, "tok");
		ResultSearch result = new Gson().fromJson(answer.await().body, ResultSearch.class);
		assertEquals("Tokyo, Japan", result.getResults().get(0).getFormatted_address());
	}

	@Test
	public void reverseGeocodeFindsNearestCity() throws Exception {
		Answer answer = new Answer();
		// The point 48.7, 2.5 must resolve to Paris as the nearest city known to the server.
		new HttpRequestTask().execute(UrlBuilder.buildReverseGeocodeUrl(48.7, 2.5), "GET_ADDRESS_FROM_LAT_LNG", true, answer, RequestType.ADDRESS_DETAILS);
		CurrentLocation result = new Gson().fromJson(answer.await().body, CurrentLocation.class);
		assertEquals("Paris, Ile-de-France, France", result.getResults().get(0).getFormatted_address());
	}

	@Test
	public void ipLocationAnswersConfiguredCity() throws Exception {
		// The IP lookup answers with the city configured here and its two-letter country code. The
		// request type shows that the IP path was used.
		server.ipCity = "Sydney";
		Answer answer = new Answer();
		new LocationDetector(answer).requestLocation(RuntimeEnvironment.getApplication());
		LocationNetwork location = new Gson().fromJson(answer.await().body, LocationNetwork.class);
		assertEquals(RequestType.CURRENT_LOCATION_IP, answer.type);
		assertEquals("AU", location.country_code);
		assertEquals("Sydney", location.getCity());
	}

	@Test
	public void stoppedServerGivesError() throws Exception {
		// With the server stopped first, the connection fails. The error callback must still carry
		// the type given to the fetcher and the code -1.
		server.stop();
		Answer answer = new Answer();
		new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, answer).getWeatherData(40.7, -74.0, -1);
		assertEquals(RequestType.NOTIFI_TEMP_WEATHER, answer.await().type);
		assertEquals(-1, answer.errorCode);
	}
}
