/*
 * Global mutable switches and a base URL string that any code can read or change through static
 * fields.
 */
package com.garbelix.weather.channel;

public class AppConfig {
	public static boolean adsEnabled = false;
	public static boolean isFullVersion = false;
	public static boolean featureFlag = false;
	public static String apiBaseUrl = "http://127.0.0.1:8089";
}
