/*
 * Reports the default display's width in pixels for a given context.
 */
package com.garbelix.weather.channel.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen related.
 */
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        // A null context gives 0 instead of a width.
        if (context == null) return 0;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display d = wm.getDefaultDisplay();
        // getMetrics fills dm in place, so widthPixels is only valid after this call.
        d.getMetrics(dm);
        return dm.widthPixels;
    }
}
