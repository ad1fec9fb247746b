/*
 * Maps a weather icon name to a widget background drawable id, falling back to a default
 * background when the name is null or not recognized.
 */
package com.garbelix.weather.channel.util;

import com.garbelix.weather.channel.R;

public class WidgetBackgrounds {
    public static int getWidgetBackground(String icon) {
        // The default is set first because the switch has no default case, so any unmatched name
        // returns this value.
        int widgetBg = R.drawable.default_bg_widget;
        // A switch on a null String throws NullPointerException, so null must be handled before
        // it.
        if (icon == null) {
            return widgetBg;
        }
        // Matching is exact and case-sensitive, so "Clear-Day" or "rain " returns the default
        // background.
        switch (icon) {
            case "clear-day":
                widgetBg = R.drawable.clear_day_widget_bg;
                break;
            case "clear-night":
                widgetBg = R.drawable.clear_night_widget_bg;
                break;
            case "rain":
                widgetBg = R.drawable.rain_widget_bg;
                break;
            case "snow":
                widgetBg = R.drawable.snow_bg;
                break;
            case "sleet":
                widgetBg = R.drawable.sleet_widget_bg;
                break;
            case "wind":
                widgetBg = R.drawable.wind_widget_bg;
                break;
            case "fog":
                widgetBg = R.drawable.fog_widget_bg;
                break;
            case "cloudy":
                widgetBg = R.drawable.cloudy_widget_bg;
                break;
            case "partly-cloudy-day":
                widgetBg = R.drawable.partly_cloudy_day_widget_bg;
                break;
            case "partly-cloudy-night":
                widgetBg = R.drawable.partly_cloudy_night_widget_bg;
                break;
            // "night" is a separate key from "clear-night" and maps to a different drawable.
            case "night":
                widgetBg = R.drawable.night_widget_bg;
                break;
        }
        return widgetBg;
    }

}
