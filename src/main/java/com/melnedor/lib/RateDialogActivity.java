/*
 * An activity whose only UI is a rating prompt dialog. While the dialog is open, a flag in
 * RateDialogHelper is held true. "Rate" opens the URL stored under keyRateUrl in the prefRateInfo
 * preferences. Any way of closing the dialog clears the flag and finishes the activity.
 */
package com.melnedor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

public class RateDialogActivity extends Activity {
    /**
     * These names are public and not final; this class reads only prefRateInfo and keyRateUrl.
     */
    public static String prefName = "PREF_RATE_DIALOG";
    public static String keyShowCount = "KEY_SHOW_COUNT";
    public static String prefRateInfo = "PREF_RATE_INFO";
    public static String keyShareUrl = "KEY_SHARE_URL";
    public static String keyRateUrl = "KEY_RATE_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RateDialogHelper.setRateDialogActive(true);
        final SharedPreferences info = getSharedPreferences(prefRateInfo, MODE_PRIVATE);
        new AlertDialog.Builder(this)
                .setMessage("Do you enjoy this app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getString(keyRateUrl, ""))));
                    }
                })
                .setNegativeButton("Later", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RateDialogHelper.setRateDialogActive(false);
                        finish();
                    }
                })
                .show();
    }
}
