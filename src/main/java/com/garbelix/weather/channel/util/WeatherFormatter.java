/*
 * Static helpers shared by screens, widgets and services. Settings are read through
 * PreferenceHelper or SharedPreference, and several flags are stored as strings and parsed with
 * Boolean.parseBoolean, so an unset key reads as false. Forecast values in Fahrenheit, mph, mbar
 * and epoch seconds are turned into the user's chosen units and patterns by the converters and
 * formatters. Several notify and change hooks end in updateWidgets, which calls onUpdate directly
 * on each widget provider in the package that has widgets placed. The only mutable state is the
 * static loadingDialog shared by showLoadingDialog and dismissLoadingDialog.
 */
package com.garbelix.weather.channel.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.icu.util.ULocale;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.models.LiveBackgroundRes;
import com.garbelix.weather.channel.models.Pressure;
import com.garbelix.weather.channel.models.WindSpeed;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.melnedor.lib.RateDialogHelper;
import com.utility.SharedPreference;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.PreferenceHelper;

import java.io.InputStream;
import java.text.Normalizer;
import java.util.Scanner;

public class WeatherFormatter {

    public static boolean isFahrenheit(Context context) {
        // Stored as a string: only "true", in any letter case, gives true, and a missing key
        // (null) gives false.
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /**
     * Malformed JSON yields null instead of an exception, so every caller must check for null.
     */
    public static com.garbelix.weather.channel.models.weather.WeatherEntity parseWeatherEntity(String json) {
        try {
            return new com.google.gson.Gson().fromJson(json, com.garbelix.weather.channel.models.weather.WeatherEntity.class);
        } catch (com.google.gson.JsonSyntaxException e) {
            return null;
        }
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String normalizeSearchText(String text) {
        // NFD splits accented letters into a base letter plus combining marks, and \p{M} removes
        // the marks. The Vietnamese d with stroke has no decomposition, so it is replaced by hand.
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D');
        // Commas become spaces, runs of whitespace collapse to one, and the result is trimmed and
        // lowercased. "Hà Nội,  Việt Nam" becomes "ha noi viet nam".
        return plain.replace(',', ' ').replaceAll("\\s+", " ").trim().toLowerCase();
    }

    public static String toSearchName(String addressName) {
        return normalizeSearchText(addressName);
    }

    public static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole
            // stream. An empty asset gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            // Any failure, including a missing asset, returns "" instead of throwing.
            return "";
        }
    }

    public static String getLocalCitiesData(Context context, String countryCode) {
        // The code is uppercased to form the asset name, so "vn" reads Local_Cities_VN; an unknown
        // code gives "".
        return readAsset(context, "Local_Cities_" + countryCode.toUpperCase());
    }

    public static void onAddressListChanged(Context context) {
        updateWidgets(context);
    }

    /**
     * Sixteen compass points clockwise from north, each covering 22.5 degrees.
     */
    private static final String[] WIND_DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    /**
     * Eight phases in order from new moon, indexed by moonPhaseIndex.
     */
    private static final String[] MOON_PHASE_NAMES = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
            "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
    /**
     * Holds at most one dialog shown by showLoadingDialog at a time.
     */
    private static MaterialDialog loadingDialog;

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", context));
    }

    public static String getTimeFormat(Context context) {
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        // Unlike the string-stored flags above, this key is stored as a boolean.
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    public static boolean isDailyNotificationEnabled(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_DAILY_NOTIFICATION", context));
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PreferenceHelper.isLockScreenEnable(context);
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return com.garbelix.weather.channel.news.WeatherNewsHelper.isWeatherNewsEnabled(context);
    }

    public static boolean isWeatherAlertEnabled(Context context) {
        return isWeatherNewsEnabled(context);
    }

    public static boolean isCurrentLocationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    public static boolean showsFirstAddressInNotification(Context context) {
        // The inverse of the current-location flag, so it is true when that flag is unset.
        return !isCurrentLocationEnabled(context);
    }

    public static boolean isFullAddressEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_FULL_ADDRESS", false);
    }

    public static boolean canRefreshWidgets(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_REMEMBER", context));
    }

    public static boolean shouldUpdateLocation(Context context) {
        // Needs both the user setting and the granted location permission.
        return isCurrentLocationEnabled(context) && isLocationPermitted(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no default network, getActiveNetworkInfo returns null and this returns false.
        return info != null && info.isConnected();
    }

    public static boolean canDrawOverlays(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    public static void requestOverlayPermission(Activity activity) {
        RuntimePermissions.requestOverlayPermission(activity);
    }

    public static void requestLockScreenPermission(Activity activity) {
        requestOverlayPermission(activity);
    }

    public static boolean isLocationPermitted(Context context) {
        return RuntimePermissions.checkAccessLocationPermission(context);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isOngoingJobScheduled(Context context) {
        // Any job request with this tag counts as scheduled.
        return !JobManager.instance().getAllJobRequestsForTag(com.garbelix.weather.channel.job.OngoingNotificationJob.JOB_ONGOING_NOTIFICATION_TAG).isEmpty();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; older devices use the older isScreenOn.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isInteractive() : powerManager.isScreenOn();
    }

    public static boolean isOwnPackage(Context context, String packageName) {
        return context.getPackageName().equals(packageName);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on class name alone. From API 26, getRunningServices lists only the caller's own
        // services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAdRetryEnabled() {
        return true;
    }

    public static boolean isLiveBackgroundSupported() {
        return false;
    }

    public static boolean isRadarDisabled() {
        return false;
    }

    public static LiveBackgroundRes getLiveBackground(String backgroundCode, Context context) {
        // The background code becomes a raw resource name with hyphens turned into underscores, so
        // "partly-cloudy-day" looks up raw/partly_cloudy_day. getIdentifier returns 0 when no such
        // resource exists.
        return new LiveBackgroundRes(ContextCompat.getColor(context, R.color.color_bg_partly_cloudy_day), context.getResources()
                .getIdentifier(String.valueOf(backgroundCode).replace('-', '_'), "raw", context.getPackageName()));
    }

    public static int getBackgroundRes() {
        return R.drawable.bg1;
    }

    public static int getBackgroundRes(String icon) {
        int background = WidgetBackgrounds.getWidgetBackground(icon);
        // Any icon that maps to the default widget background falls back to bg1.
        return background == R.drawable.default_bg_widget ? getBackgroundRes() : background;
    }

    public static void loadBackground(Activity activity, int resId, ImageView imageView) {
        imageView.setImageResource(resId);
    }

    public static void showSoftKeyboard(Activity activity, boolean show) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Falls back to the decor view when nothing has focus, so a window token is always
        // available for hiding the keyboard.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        if (show) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openFirstScreen(Context context) {
    }

    public static void addFragment(FragmentManager fragmentManager, String tag, Fragment fragment, int containerId) {
        // Replaces whatever fragment currently occupies the container. commit runs the transaction
        // asynchronously.
        fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
    }

    public static void refreshSettings(Context context) {
        updateWidgets(context);
    }

    public static void notifyWeatherUpdated(Context context) {
        updateWidgets(context);
    }

    public static void onCurrentAddressChanged(Context context) {
        // The cached weather under the CURRENT_ADDRESS key is removed before the widgets refresh.
        ApplicationModules.getInstance().removeWeatherData(context, "CURRENT_ADDRESS");
        updateWidgets(context);
    }

    public static void notifyWidgetListChanged(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Both collection views of the one widget are told to reload their data.
        manager.notifyAppWidgetViewDataChanged(new int[]{appWidgetId}, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(new int[]{appWidgetId}, R.id.widget_daily_list);
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            // NEW_TASK lets a non-activity context start the activity. If no app handles the
            // intent, the exception is logged and the call has no other effect.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }

    public static void openCalendar(Context context) {
        // The selector intent opens whichever app handles the calendar category.
        startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    public static void openAlarm(Context context) {
        startActivity(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    public static MaterialDialog buildLoadingDialog(Activity activity) {
        // Built with an indeterminate spinner and not cancelable by the user. It is not stored in
        // loadingDialog, so the caller shows and dismisses it.
        return new MaterialDialog.Builder(activity).content(R.string.alert_loading_data).progress(true, 0)
                .cancelable(false).build();
    }

    public static void showLoadingDialog(Context context, String message) {
        // Any previous dialog is closed first, so only one loading dialog shows at a time.
        dismissLoadingDialog();
        loadingDialog = new MaterialDialog.Builder(context).content(message).progress(true, 0).show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The reference is cleared even when the dialog was already hidden.
        loadingDialog = null;
    }

    public static void setDialogSize(Context context, View view, int widthPercent, int heightPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A negative percent means wrap content. Otherwise the integer product is divided
        // afterwards, so 1080 px at 90 gives 972 px. The view must already have layout params.
        params.width = widthPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : metrics.widthPixels * widthPercent / 100;
        params.height = heightPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : metrics.heightPixels * heightPercent / 100;
        view.setLayoutParams(params);
    }

    public static boolean isTextTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        // Checks only the last line's ellipsis count. Before the first layout, getLayout is null
        // and this returns false.
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static String buildSearchKey(String query) {
        return normalizeSearchText(query);
    }

    public static String capitalize(String text) {
        // An empty string is returned unchanged; only the first character is uppercased.
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String getLanguageForCountry(Context context, String countryCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // ULocale needs API 24, so older devices always get "en".
            return "en";
        }
        // Likely-subtag expansion of an undetermined language in the given region, for example
        // "und_JP" expands to ja_Jpan_JP and yields "ja".
        return ULocale.addLikelySubtags(new ULocale("und_" + countryCode)).getLanguage();
    }

    public static int getUtcOffsetMillis(Address address, WeatherEntity weather) {
        // A current-location address uses the device zone; any other address uses the zone ID from
        // the forecast.
        TimeZone timeZone = address.isCurrentAddress ? TimeZone.getDefault() : TimeZone.getTimeZone(weather.getTimezone());
        if (timeZone.inDaylightTime(new Date())) {
            return timeZone.getOffset(System.currentTimeMillis());
        }
        // Outside daylight time the forecast's hour offset string is used, so "5.5" gives 5.5 *
        // 3,600,000 = 19,800,000 ms.
        return (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
    }

    private static int moonPhaseIndex(double moonPhase) {
        // The phase is a fraction of the lunar cycle. 0.5 gives index 4 (Full Moon), and 0.97
        // rounds to 8, which the modulo wraps to 0 (New Moon).
        return (int) Math.round(moonPhase * 8) % 8;
    }

    public static String getMoonPhaseName(double moonPhase, Context context) {
        return MOON_PHASE_NAMES[moonPhaseIndex(moonPhase)];
    }

    public static String translateSummary(String summary, Context context) {
        // A null summary becomes "" so it can be concatenated safely.
        return summary == null ? "" : summary;
    }

    public static String getWindDirection(double windBearing, Context context) {
        // 100 degrees gives 4.44, which rounds to 4 (E). 350 degrees gives 15.56, which rounds to
        // 16 and wraps to 0 (N).
        return WIND_DIRECTIONS[(int) Math.round(windBearing / 22.5) % 16];
    }

    public static String getUvIndexLevel(Context context, double uvIndex) {
        // Each band's upper limit is exclusive, so 2.9 is Low, 7.9 is High and 11 is Extreme.
        if (uvIndex < 3) {
            return "Low";
        } else if (uvIndex < 6) {
            return "Moderate";
        } else if (uvIndex < 8) {
            return "High";
        } else if (uvIndex < 11) {
            return "Very High";
        }
        return "Extreme";
    }

    public static String getPrecipTypeName(Context context, String precipType) {
        // A null type defaults to "Rain"; otherwise the first letter is capitalized, so "snow"
        // becomes "Snow".
        return precipType == null ? "Rain" : capitalize(precipType);
    }

    public static String formatWindSpeed(Context context, WindSpeed unit) {
        // The label is picked by enum ordinal, so WindSpeed.getList must keep the enum's order.
        return WindSpeed.getList(context).get(unit.ordinal());
    }

    public static String formatWindSpeed(Context context, double windSpeed) {
        // The unit is stored as an enum name and defaults to Kmh. Any unit not converted below,
        // such as mph, keeps the raw mph value.
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        double value = windSpeed;
        if (unit == WindSpeed.Kmh) {
            value = mphToKmh(windSpeed);
        } else if (unit == WindSpeed.Ms) {
            value = mphToMs(windSpeed);
        } else if (unit == WindSpeed.Knot) {
            value = mphToKnot(windSpeed);
        } else if (unit == WindSpeed.Fts) {
            value = mphToFts(windSpeed);
        }
        // 10 mph in Kmh is 16.09, which rounds to "16" followed by the unit label.
        return Math.round(value) + " " + formatWindSpeed(context, unit);
    }

    public static String formatPressure(Context context, double pressure) {
        // Input is in millibars. 1013 mbar gives 759.81, shown as 760 mmHg, or 29.914, shown as
        // 29.91 inHg.
        String unit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        if (unit.equals(Pressure.mmHg.toString())) {
            return Math.round(mbarToMmHg(pressure)) + " " + context.getString(R.string.unit_mmHg);
        } else if (unit.equals(Pressure.inHg.toString())) {
            return String.format("%.2f", mbarToInHg(pressure)) + " " + context.getString(R.string.unit_inHg);
        }
        // hPa and mbar are numerically equal, so only the label changes.
        return Math.round(pressure) + " " + context.getString(unit.equals(Pressure.hPa.toString()) ? R.string.unit_hPa : R.string.unit_mbar);
    }

    public static String formatTemperature(long temperature) {
        return String.valueOf(temperature);
    }

    public static String formatDate(long millis, String timeZoneId, String pattern) {
        return DateFormatter.formatTimeWithFormat(timeZoneId, millis, 0, pattern);
    }

    public static String formatDate(long seconds, String timeZoneId, Context context) {
        // Forecast times are epoch seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms before
        // formatting.
        return formatDate(seconds * 1000L, timeZoneId, "EEE, MMM d");
    }

    public static String formatDate(Context context, long millis) {
        // Formats in the device's default time zone.
        return formatTime(millis, "EEE, MMM d");
    }

    public static String formatHourlyDate(Context context, long millis) {
        return formatDate(context, millis);
    }

    public static String formatDayDate(long seconds, String timeZoneId, Context context) {
        return formatDate(seconds * 1000L, timeZoneId, DateFormatter.datePattern(context));
    }

    public static String formatTime(long millis, String pattern) {
        return formatDate(millis, TimeZone.getDefault().getID(), pattern);
    }

    public static String formatTime(long millis, String timeZoneId, String pattern) {
        return formatDate(millis, timeZoneId, pattern);
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // 50 degrees Fahrenheit gives (50 - 32) * 5 / 9 = 10 degrees Celsius.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double mbarToMmHg(double mbar) {
        return mbar * 0.750062;
    }

    public static double mbarToInHg(double mbar) {
        return mbar * 0.0295300;
    }

    public static double inchToMm(double inch) {
        return inch * 25.4;
    }

    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double mphToMs(double mph) {
        return mph * 0.44704;
    }

    public static double mphToKnot(double mph) {
        return mph * 0.868976;
    }

    public static double mphToFts(double mph) {
        // 5280 feet per mile over 3600 seconds per hour, so 1 mph is about 1.467 ft/s.
        return mph * 5280 / 3600;
    }

    /**
     * Same order as MOON_PHASE_NAMES, so one index picks both the name and the icon.
     */
    private static final int[] MOON_PHASE_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
            R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};

    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        // AppLinks.rateApp is called only when the helper returns false.
        if (!RateDialogHelper.saveRateInfoAndCheck(context, 0, "https://play.google.com/store/apps/details?id=" + packageName,
                "market://details?id=" + packageName)) {
            AppLinks.rateApp(context);
        }
    }

    public static int getWeatherIcon(String icon) {
        // String.valueOf turns null into "null", which reaches the default case instead of
        // throwing inside the switch.
        switch (String.valueOf(icon)) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
                return R.drawable.ic_sleet;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            default:
                return R.drawable.ic_cloudy_max;
        }
    }

    public static int getIconResource(String summary, String icon, boolean humidIcon) {
        // The "Humid" check is case-sensitive and runs only when humidIcon is true; in that case
        // summary must not be null.
        return humidIcon && summary.contains("Humid") ? R.drawable.humidity : getWeatherIcon(icon);
    }

    public static int getPrecipIcon(String precipType) {
        // Only snow and sleet get their own icons; every other type, including null, shows rain.
        return "snow".equals(precipType) || "sleet".equals(precipType) ? getWeatherIcon(precipType) : R.drawable.ic_rain;
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        return MOON_PHASE_ICONS[moonPhaseIndex(moonPhase)];
    }

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Finds every receiver in this package that handles widget updates.
        Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
            ComponentName provider = new ComponentName(context, info.activityInfo.name);
            int[] ids = manager.getAppWidgetIds(provider);
            // Providers with no widgets placed are skipped. Each provider class is instantiated by
            // reflection and its onUpdate is called directly, so it needs a public no-argument
            // constructor.
            if (ids != null && ids.length > 0) {
                try {
                    ((AppWidgetProvider) Class.forName(info.activityInfo.name).newInstance()).onUpdate(context, manager, ids);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
