/*
 * Static wrappers over one SharedPreferences file named after the app package, opened in private
 * mode on every call. Writes use apply, so the in-memory value changes at once and the disk write
 * happens in the background. The SPR getters fall back to false or null, while the other getters
 * take a default from the caller. A key must be read with the getter for the type it was stored
 * as, otherwise SharedPreferences throws ClassCastException.
 */
package com.garbelix.weather.channel.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbelix.weather.channel.util.radar.WebRadarTypes;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class PreferenceHelper {
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringSPR(String key, Context context) {
        // Returns null when the key was never saved. Callers such as WeatherFormatter pass the
        // result to Boolean.parseBoolean, which turns null into false.
        return prefs(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        // An absent key returns null without calling Gson. The type must match the stored JSON,
        // for example a Gson TypeToken type for a generic list.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        // The whole object is serialized to a JSON string and stored under the key, replacing any
        // earlier value.
        prefs(context).edit().putString(key, new Gson().toJson(object)).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getRadarType(Context context) {
        // Falls back to WebRadarTypes.defaultOverlay until a radar type has been saved.
        return prefs(context).getString(KEY_RADAR_TYPE, WebRadarTypes.defaultOverlay);
    }

    public static void setRadarType(Context context, String type) {
        prefs(context).edit().putString(KEY_RADAR_TYPE, type).apply();
    }

    public static boolean isLockScreenEnable(Context context) {
        // Read as a boolean with a default of false, so the key must be written with a boolean
        // setter.
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }
}
