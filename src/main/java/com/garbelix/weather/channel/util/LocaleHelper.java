/*
 * Stores the chosen language code in preferences, with "auto" as the default, and applies it
 * through the library's setLocale. updateLocale copies the configuration of the wrapped context
 * onto the original context's resources.
 */
package com.garbelix.weather.channel.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.utility.SharedPreference;

import java.util.Locale;

public class LocaleHelper {
    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, "auto");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, language);
    }

    public static Context wrap(Context context) {
        return com.melnedor.lib.LocaleHelper.setLocale(context, getLanguage(context));
    }

    public static void updateLocale(Context context) {
        Resources resources = context.getResources();
        // The wrapped context carries the chosen locale. Pushing its configuration into the passed
        // context's resources makes lookups through that context use it too.
        Configuration configuration = wrap(context).getResources().getConfiguration();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Locale getCurrentLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        // From API 24 the first entry of the locale list is used. Older versions use the single
        // locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? configuration.getLocales().get(0) : configuration.locale;
    }
}
