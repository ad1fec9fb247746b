/*
 * Formats epoch milliseconds as text for either a fixed UTC offset or a named time zone. Every
 * path ends in print, which builds a new SimpleDateFormat in the default locale for each call.
 * Offset variants wrap the offset in a SimpleTimeZone, which has no daylight saving. The date
 * pattern comes from the DATE_FORMAT preference, defaulting to "MMM d, yyyy". Many overloads
 * accept a Context they don't use and simply delegate.
 */
package com.garbelix.weather.channel.util;

import android.content.Context;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateFormatter {

    static String print(long millis, TimeZone timeZone, String pattern) {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared between callers.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date(millis));
    }

    static String datePattern(Context context) {
        return SharedPreference.getString(context, "DATE_FORMAT", "MMM d, yyyy");
    }

    public static String format(Context context, long millis, int offsetMillis, String pattern) {
        return format(millis, offsetMillis, pattern);
    }

    public static String format(long millis, int offsetMillis, String pattern) {
        // "UTC" is only the zone's label, and the offset alone sets the time. Millis 0 with offset
        // 3600000 and "HH:mm" gives "01:00".
        return print(millis, new SimpleTimeZone(offsetMillis, "UTC"), pattern);
    }

    public static String formatTime(Context context, long millis, int offsetMillis, String pattern) {
        return format(millis, offsetMillis, pattern);
    }

    public static String formatTime(Context context, long millis, int offsetMillis) {
        // The time pattern comes from WeatherFormatter.getTimeFormat.
        return format(millis, offsetMillis, WeatherFormatter.getTimeFormat(context));
    }

    public static String formatTime(int offsetMillis, String pattern) {
        return format(System.currentTimeMillis(), offsetMillis, pattern);
    }

    public static String formatCurrentTime(Context context, int offsetMillis, String pattern) {
        return formatTime(offsetMillis, pattern);
    }

    public static String formatDate(Context context, int offsetMillis) {
        return formatDate(context, System.currentTimeMillis(), offsetMillis);
    }

    public static String formatDate(Context context, long millis, int offsetMillis) {
        return format(millis, offsetMillis, datePattern(context));
    }

    public static String formatDate(Context context, long millis, String timeZoneId) {
        // TimeZone.getTimeZone falls back to GMT for an id it doesn't recognize.
        return print(millis, TimeZone.getTimeZone(timeZoneId), datePattern(context));
    }

    public static String formatDay(Context context, long millis, int offsetMillis) {
        // "EEEE" is the full weekday name in the default locale, for example Thursday for millis 0
        // at offset 0 in English.
        return format(millis, offsetMillis, "EEEE");
    }

    public static String formatTimeWithFormat(String zoneId, long millis, int offsetMillis, String pattern) {
        // A null or empty zone id falls back to the numeric offset. Otherwise the named zone is
        // used, which can follow daylight saving.
        if (TextUtils.isEmpty(zoneId)) {
            return format(millis, offsetMillis, pattern);
        }
        return print(millis, TimeZone.getTimeZone(zoneId), pattern);
    }
}
