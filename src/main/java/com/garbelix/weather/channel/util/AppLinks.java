/*
 * Opens Play Store pages, share choosers and an email report. Store links are built from a package
 * name with an optional referrer. The market: URI is tried first, and the web URL is used if no
 * activity handles it. Every activity is started with NEW_TASK.
 */
package com.garbelix.weather.channel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.weather.channel.R;

public class AppLinks {
    /**
     * Mutable and static. Empty means no referrer parameter is added.
     */
    public static String referrer = "";
    private static final String DEVELOPER = "Garbelix";

    private static String getStoreUrl(String packageName) {
        String url = "https://play.google.com/store/apps/details?id=" + packageName;
        // Package "a.b" with referrer "x y" gives "...details?id=a.b&referrer=x%20y".
        return TextUtils.isEmpty(referrer) ? url : url + "&referrer=" + Uri.encode(referrer);
    }

    private static void start(Context context, Intent intent) {
        // NEW_TASK lets these start from a non-Activity context such as an application context.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void openStore(Context context, String marketUri, String webUrl) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    private static void openStorePage(Context context, String packageName) {
        String webUrl = getStoreUrl(packageName);
        openStore(context, "market://details" + webUrl.substring(webUrl.indexOf('?')), webUrl);
    }

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    public static void openProVersion(Context context) {
        // Targets the app's own package name with ".pro" appended.
        openStorePage(context, context.getPackageName() + ".pro");
    }

    public static void openFullVersion(Context context) {
        openProVersion(context);
    }

    public static void openMoreApps(Context context) {
        openStore(context, "market://search?q=pub:" + DEVELOPER,
                "https://play.google.com/store/apps/developer?id=" + DEVELOPER);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, getStoreUrl(context.getPackageName()));
        // A chooser is shown so the user picks the target app each time.
        start(context, Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    public static void reportProblem(Context context) {
        // SENDTO with a bare "mailto:" limits targets to email apps, with no recipient filled in.
        // The body starts with the OS version and device model, followed by blank lines.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - report a problem")
                .putExtra(Intent.EXTRA_TEXT, "Android " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n");
        start(context, Intent.createChooser(intent, context.getString(R.string.app_name)));
    }
}
