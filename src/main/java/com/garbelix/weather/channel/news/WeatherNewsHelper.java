/*
 * Holds the stored rules for when the weather news dialog appears: an enabled flag, a per-day date
 * flag and a counter that limits the turn-off hint. shouldShowWeatherNews first copies older
 * values from the default preferences, then allows one display per calendar day from 5 AM on. The
 * very first check only records today, so the first display comes on a later day.
 * WeatherNewsDialog calls saveWeatherNewsFlagToday and incrementTurnOffDescriptionCount after each
 * display. The screen-state receiver is kept in a static field shared by the register and
 * unregister methods.
 */
package com.garbelix.weather.channel.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.Event;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;

public class WeatherNewsHelper {

    /**
     * Set by registerScreenStateReceiver and cleared by unregisterScreenStateReceiver.
     */
    private static ScreenStateReceiver screenStateReceiver;

    // Copies the weather news settings from the default preferences into the package-named file if missing there
    private static void syncWeatherNewsPreferences(final Context context) {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Copies only when the package-named file lacks the enabled key and the default file has
        // it; once copied, the key is there, so the copy is not repeated.
        if (!preferences.contains("com.utilitySHOW_WEATHER_NEWS_ENABLE") && defaultPref.contains("com.utilitySHOW_WEATHER_NEWS_ENABLE")) {
            DebugLog.loge("\n---------\n SYNC DATA PREFERENCE WEATHER NEWS \n---------");
            android.content.SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("com.utilitySHOW_WEATHER_NEWS_ENABLE",
                    defaultPref.getBoolean("com.utilitySHOW_WEATHER_NEWS_ENABLE", true));
            editor.putString("com.utilityFLAG_SHOW_WEATHER_NEWS",
                    defaultPref.getString("com.utilityFLAG_SHOW_WEATHER_NEWS", ""));
            editor.apply();
        }
    }

    // True once per day, from 5 AM on, when the feature is enabled
    public static boolean shouldShowWeatherNews(final Context context) {
        syncWeatherNewsPreferences(context);
        if (SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true)) {
            String flagSaved = SharedPreference.getString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", "");
            // An empty flag means no earlier check: it stores today and returns false.
            if (flagSaved.isEmpty()) {
                saveWeatherNewsFlagToday(context);
                return false;
            }
            // Before 5 AM the answer is false whatever the flag; for example, at 04:59 the hour
            // parses to 4.
            final int hour = Integer.parseInt(UtilsLib.getDateTime(DateTimeUtils.currentTimeMillis(), "HH"));
            if (hour < 5) {
                return false;
            }
            String flagToday = formatDateForPattern(DateTimeUtils.currentTimeMillis(), "dd/MM/yyyy");
            DebugLog.loge("\n---\nflagToday: " + flagToday + "\nflagStored: " + flagSaved + "\n---");
            // A flag saved earlier today equals flagToday, which gives false; any other stored
            // date gives true.
            return !flagSaved.equals(flagToday);
        }
        return false;
    }

    /**
     * Locale.ENGLISH keeps the output independent of the device language; Joda's print(long) uses
     * the default time zone.
     */
    private static String formatDateForPattern(final long dateRefTimeMillis, final String format) {
        org.joda.time.format.DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
        formatter = formatter.withLocale(Locale.ENGLISH);
        return formatter.print(dateRefTimeMillis);
    }

    /**
     * Must use the same "dd/MM/yyyy" pattern as the comparison in shouldShowWeatherNews, or the
     * flags will never match.
     */
    public static void saveWeatherNewsFlagToday(final Context context) {
        SharedPreference.setString(context, "com.utilityFLAG_SHOW_WEATHER_NEWS", formatDateForPattern(DateTimeUtils.currentTimeMillis(), "dd/MM/yyyy"));
    }

    public static void setWeatherNewsEnabled(final Context context, final boolean enabled) {
        SharedPreference.setBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", enabled);
        // The event lets subscribers react to the new enabled state.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    public static void incrementTurnOffDescriptionCount(final Context context) {
        // Read and written through PreferenceHelper, which is a different helper from the
        // SharedPreference calls used for the flags.
        int count = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        PreferenceHelper.setInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", count + 1);
    }

    public static boolean shouldShowTurnOffDescription(final Context context) {
        int count = PreferenceHelper.getInt(context, "com.utilityCOUNT_TURN_OFF_DESCRIPTION", 0);
        // Counts 0 through 9 show the hint, so with one increment per display it appears on the
        // first 10 displays.
        return count < 10;
    }

    public static boolean isWeatherNewsEnabled(final Context context) {
        return SharedPreference.getBoolean(context, "com.utilitySHOW_WEATHER_NEWS_ENABLE", true);
    }

    public static void registerScreenStateReceiver(final Context context) {
        try {
            // Registering again replaces the stored receiver reference; exceptions are only
            // printed.
            screenStateReceiver = new ScreenStateReceiver();
            IntentFilter screenStateFilter = new IntentFilter();
            screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenStateReceiver, screenStateFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterScreenStateReceiver(final Context context) {
        try {
            if (screenStateReceiver != null) {
                context.unregisterReceiver(screenStateReceiver);
                // Clearing the field makes a second unregister call do nothing.
                screenStateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
