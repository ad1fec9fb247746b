/*
 * Turns a language code into a Locale, makes it the process default and returns a Context
 * configured with it. On API 17 and later a new context is returned. Older versions change the
 * given context's resources in place and return that same context.
 */
package com.melnedor.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {

    public static Context setLocale(Context context, String language) {
        return applyLocale(context, language);
    }

    private static Context applyLocale(Context context, String language) {

        Locale locale;
        // A null language throws NullPointerException here. "auto" takes the locale from the
        // system configuration, not the app's.
        if (language.equals("auto")) {
            Resources resources = Resources.getSystem();
            Configuration configuration = resources.getConfiguration();
            locale = configuration.locale;
        } else if (language.equals("zh-rCN") ||
                language.equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("zh-rTW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            // Only the first two dash-separated parts are used: "pt-BR" gives Locale("pt", "BR")
            // and "fr" gives Locale("fr").
            String[] languageInfo = language.split("-");
            if (languageInfo.length > 1) {
                locale = new Locale(languageInfo[0], languageInfo[1]);
            } else {
                locale = new Locale(languageInfo[0]);
            }
        }
        // This changes the default for the whole process, not just the returned context.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        // Copying keeps the existing Configuration object unchanged on the newer path.
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            // Callers must use the returned context, because the one passed in keeps its old
            // locale.
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }

}
