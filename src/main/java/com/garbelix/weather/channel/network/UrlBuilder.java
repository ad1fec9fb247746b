/*
 * Builds request URLs by appending fixed paths and query parts to AppConfig.apiBaseUrl.
 */
package com.garbelix.weather.channel.network;

import android.net.Uri;

import com.garbelix.weather.channel.AppConfig;

public class UrlBuilder {

	public static String buildWeatherUrl(double latitude, double longitude, long time) {
		// The time suffix is added only for positive times, so latitude 40.5, longitude -3.2 and
		// time 0 give "/forecast/40.5,-3.2".
		return AppConfig.apiBaseUrl + "/forecast/" + latitude + "," + longitude + (time > 0 ? "," + time : "");
	}

	public static String buildGeocodeUrl(String address) {
		// Uri.encode percent-encodes the free-text address, so spaces and commas cannot break the
		// query string.
		return AppConfig.apiBaseUrl + "/geocode/json?address=" + Uri.encode(address);
	}

	public static String buildReverseGeocodeUrl(double latitude, double longitude) {
		return AppConfig.apiBaseUrl + "/geocode/json?latlng=" + latitude + "," + longitude;
	}

	public static String buildIpLocationUrl() {
		return AppConfig.apiBaseUrl + "/ip/json";
	}

	public static String buildCountryCodeUrl() {
		return AppConfig.apiBaseUrl + "/pep/gcc";
	}
}
