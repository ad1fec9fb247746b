/*
 * Counts calls in shared preferences and starts RateDialogActivity once, on the call where the
 * stored count equals the threshold. saveRateInfoAndCheck stores share and rate URLs in a separate
 * preferences file and then runs that count. An in-memory static flag records whether the dialog
 * is active.
 */
package com.melnedor.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class RateDialogHelper {
    public static String language = "en";
    public static String keyShowRateDialogAppear = "KEY_SHOW_RATEDIALOG_APPEAR";

    public static String preSharingEnableShowRate = "PRE_SHARING_ENABLE_SHOW_RATE";
    public static String preSharingIsShowRate = "PRE_SHARING_IS_SHOW_RATE";

    private static int showThreshold;
    private static boolean rateDialogActive;

    public static boolean countAndShowRate(Context context, int threshold) {
        showThreshold = threshold;
        SharedPreferences prefs =
                context.getApplicationContext().getSharedPreferences(RateDialogActivity.prefName, Context.MODE_PRIVATE);

        boolean result = false;

        SharedPreferences.Editor editor = prefs.edit();

        // Trace with threshold 3: stored counts 0, 1 and 2 are each incremented. At 3 the method
        // stores 4, launches the dialog and returns true. Counts above 3 are left alone, so every
        // later call returns false.
        int count = prefs.getInt(RateDialogActivity.keyShowCount, 0);
        if (count <= threshold){
            if (count == threshold){
                editor.putInt(RateDialogActivity.keyShowCount, threshold + 1);
                // commit writes synchronously, so the new count is saved before the activity
                // starts.
                editor.commit();
                context.startActivity(new Intent(context, RateDialogActivity.class));

                result = true;
            } else {
                editor.putInt(RateDialogActivity.keyShowCount, count + 1);
                editor.commit();
            }
        }

        return result;
    }

    /**
     * Uses a file named by the same string as preSharingEnableShowRate and the plain context
     * rather than the application context.
     */
    public static void enableRateSharing(Context context){
        SharedPreferences prefs =
                context.getSharedPreferences("PRE_SHARING_ENABLE_SHOW_RATE", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(preSharingIsShowRate, true);
        editor.commit();
    }

    public static boolean saveRateInfoAndCheck(Context context, int threshold, String shareUrl, String rateUrl){
        SharedPreferences prefs =
                context.getApplicationContext().getSharedPreferences(RateDialogActivity.prefRateInfo, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // The boolean key has the same name as the preferences file.
        editor.putBoolean(RateDialogActivity.prefRateInfo, true);
        editor.putString(RateDialogActivity.keyShareUrl, shareUrl);
        editor.putString(RateDialogActivity.keyRateUrl, rateUrl);

        editor.commit();

        // Counting uses the prefName file, not the prefRateInfo file written above.
        return countAndShowRate(context, threshold);
    }

    /**
     * The flag is static and starts false. It is not persisted, so it resets when the process
     * ends.
     */
    public static boolean getRateDialogActive() {
        return rateDialogActive;
    }

    public static void setRateDialogActive(boolean active) {
        rateDialogActive = active;
    }
}
