/*
 * Holds the selectable SimpleDateFormat date patterns and a navigation item enum, with no logic.
 */
package com.garbelix.weather.channel.util;

public class DateFormats {
    public static final String[] patterns = new String[]{"MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "MM-dd-yyyy",
            "dd-MM-yyyy", "yyyy-MM-dd", "dd.MM.yyyy", "MMM d, yyyy", "d MMM yyyy", "d MMM, yyyy"};

    public enum NavigationItem {
        HOME, MANAGER_LOCATION, WEATHER_FORECAST
    }
}
