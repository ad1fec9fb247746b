/*
 * Base class for home-screen weather widget providers. Subclasses supply the layout, the row count
 * and the rendering of each widget; this class handles the system callbacks, click wiring and
 * shared formatting. onAppWidgetOptionsChanged saves the widget's maximum height under a key
 * chosen by row count, and the size checks later compare that saved height with row-based
 * thresholds. onUpdate loads the unit settings and then renders each id through updateWidget. The
 * PendingIntents built here broadcast back to the concrete provider, and onReceive dispatches on
 * their action extra to navigation, refresh, list paging or the calendar and alarm handlers.
 */
package com.garbelix.weather.channel.widgets.provider;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.activities.SettingActivity;
import com.garbelix.weather.channel.custom.BlurDrawable;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.util.AutoStartHelper;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.util.WidgetBackgrounds;
import com.garbelix.weather.channel.models.Event;
import com.garbelix.weather.channel.models.WindSpeed;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.service.WidgetService;
import com.garbelix.weather.channel.widgets.WidgetAddressManager;
import com.garbelix.weather.channel.widgets.WidgetHelper;
import com.garbelix.weather.channel.widgets.WidgetSettings;
import com.garbelix.weather.channel.widgets.transparent.WidgetTransparentDailyService;
import com.garbelix.weather.channel.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class BaseWeatherWidget extends AppWidgetProvider {

    /**
     * Unit and clock format used while rendering. They default to Celsius and 12-hour until
     * updateUnitFormats replaces them from the settings.
     */
    protected String temperatureUnit = "C", timeFormat = "12h";
    /**
     * Navigation manager
     */
    protected WidgetAddressManager navigator;
    /**
     * Number of saved addresses, counted again at the start of each onUpdate before any widget is
     * drawn.
     */
    protected int addressCount = 0;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled and onDisabled post the same event, so the auto-start check can run both when
        // the first widget is placed and when the last is removed.
        if(AutoStartHelper.isAutoStartCheckNeeded(context)){
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if(AutoStartHelper.isAutoStartCheckNeeded(context)){
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Context localizedContext = LocaleHelper.wrap(context);
        // The value is unboxed straight to int, so the options bundle must contain this key.
        int maxHeight = (int) newOptions.get("appWidgetMaxHeight");

        // Each row count saves to its own preference key, so widgets of different sizes don't
        // overwrite each other's heights. For one row the flag is set from a height of 100 upward.
        if (getRowCount() == 1){
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100){
                WidgetHelper.setLargeResolution(localizedContext,true);
            } else {
                WidgetHelper.setLargeResolution(localizedContext,false);
            }
        }else if (getRowCount() == 2){
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            // For two rows the threshold is 2*104+16 = 224, so a height of 230 turns the large
            // flag on and 220 turns it off.
            if (maxHeight >= (getRowCount()*104) + 16 ){
                WidgetHelper.setLargeResolution(localizedContext,true);
            } else {
                WidgetHelper.setLargeResolution(localizedContext,false);
            }
        }else if (getRowCount() == 3){
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            // For three rows the threshold is 3*104+33 = 345.
            if (maxHeight >= (getRowCount()*104) + 33 ){
                WidgetHelper.setLargeResolution(localizedContext,true);
            } else {
                WidgetHelper.setLargeResolution(localizedContext,false);
            }
        }else if (getRowCount() == 4){
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            // For four rows the threshold is 4*104+52 = 468. Row counts outside 1 to 4 save
            // nothing and leave the flag unchanged.
            if (maxHeight >= (getRowCount()*104) + 52 ){
                WidgetHelper.setLargeResolution(localizedContext,true);
            } else {
                WidgetHelper.setLargeResolution(localizedContext,false);
            }
        }

        // Redraws all widgets so that the new size class takes effect at once.
        WeatherFormatter.updateWidgets(localizedContext);

        DebugLog.loge("\n---------------"
                + "\nRow: " +getRowCount()
                + "\nmaxHeight: " +maxHeight
                + "\n---------------");
    }
    /**
     * Tells whether the saved height for this row count reaches a minimum. If no height has been
     * saved, the default of 1 makes the check false. For one or two rows it is also true when the
     * device model starts with a fixed prefix. Any other row count returns false.
     */
    protected boolean hasMinHeight(Context context){

        String deviceModel = android.os.Build.MODEL;

        // 1x1
        if (getRowCount() == 1){
            // The minimum for one row is 80+9 = 89.
            int minHeight = 80 + 9;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_ONE_ROW",1);
            return maxWidgetH >= minHeight || deviceModel.startsWith("SM-G950F");
        }
        // 1x2
        else if (getRowCount() == 2){
            int minHeight = 198;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_TWO_ROW",1);
            return maxWidgetH >= minHeight || deviceModel.startsWith("SM-G950F");
        }
        // 1x3
        else if (getRowCount() == 3){
            int minHeight = 308;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_THREE_ROW",1);
            return maxWidgetH >= minHeight;
        }
        // 1x4
        else if (getRowCount() == 4){
            int minHeight = 417;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_FOUR_ROW",1);
            return maxWidgetH >= minHeight;
        }

        return false;
    }
    /**
     * Uses the same thresholds as onAppWidgetOptionsChanged (100, 224, 345, 468), but reads the
     * saved height instead of the flag that method set, so the two agree for the same height.
     */
    protected boolean isLargeLayout(Context context){

        // 1x1
        if (getRowCount() == 1){
            int minHeight = 100;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_ONE_ROW",1);
            return maxWidgetH >= minHeight;
        }
        // 1x2
        else if (getRowCount() == 2){
            int minHeight = (getRowCount()*104) + 16;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_TWO_ROW",1);
            return maxWidgetH >= minHeight;
        }
        // 1x3
        else if (getRowCount() == 3){
            int minHeight = (getRowCount()*104) + 33;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_THREE_ROW",1);
            return maxWidgetH >= minHeight;
        }
        // 1x4
        else if (getRowCount() == 4){
            int minHeight = (getRowCount()*104) + 52;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_FOUR_ROW",1);
            return maxWidgetH >= minHeight;
        }

        return false;
    }
    /**
     * The extra-large thresholds are 125, 2*125+20 = 270, 3*130+25 = 415 and 4*130+40 = 560. An
     * unsaved height (default 1) or an unknown row count gives false.
     */
    protected boolean isExtraLargeLayout(Context context){

        // 1x1
        if (getRowCount() == 1){
            int minHeight = 125;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_ONE_ROW",1);
            return maxWidgetH >= minHeight;
        }
        // 1x2
        else if (getRowCount() == 2){
            int minHeight = (getRowCount()*125) + 20;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_TWO_ROW",1);
            return maxWidgetH >= minHeight;
        }
        // 1x3
        else if (getRowCount() == 3){
            int minHeight = (getRowCount()*130) + 25;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_THREE_ROW",1);
            return maxWidgetH >= minHeight;
        }
        // 1x4
        else if (getRowCount() == 4){
            int minHeight = (getRowCount()*130) + 40;
            int maxWidgetH = SharedPreference.getInt(context,"APPWIDGET_MAX_HEIGHT_FOUR_ROW",1);
            return maxWidgetH >= minHeight;
        }

        return false;
    }
    /**
     * Puts the weekday abbreviation in front of the formatted date only when the date doesn't
     * already start with it, which avoids a repeated day. For example, day "Mon" and date "12 Mar"
     * give "Mon, 12 Mar".
     */
    protected String formatDateLine(Context context, String timeZoneId) {
        StringBuilder dateLine = new StringBuilder();
        String day = WeatherFormatter.formatTime(System.currentTimeMillis(), timeZoneId, "EEE");
        String date = DateFormatter.formatDate(context, System.currentTimeMillis(), timeZoneId);

        if (!date.startsWith(day))
            dateLine.append(day).append(", ");

        dateLine.append(date);
        return dateLine.toString().trim();
    }
    /**
     * Treats the input as miles per hour, because every branch converts with an mphTo helper. It
     * reads the WIND_SPEED_UNIT preference, default km/h, and rounds the result to a whole number
     * with a unit label. Any unrecognised unit keeps the raw value, so 12.6 becomes "13" with the
     * mile label.
     */
    protected String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder windLine = new StringBuilder();

        // Every branch reads the preference again with the same default, so a missing preference
        // always takes the km/h branch.
        if (SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(String.valueOf(WindSpeed.Kmh))) {
            windLine.append(String.valueOf(Math.round(WeatherFormatter.mphToKmh(windSpeed)))).append(" ")
                    .append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(String.valueOf(WindSpeed.Ms))) {
            windLine.append(String.valueOf(Math.round(WeatherFormatter.mphToMs(windSpeed)))).append(" ")
                    .append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(String.valueOf(WindSpeed.Knot))) {
            windLine.append(String.valueOf(Math.round(WeatherFormatter.mphToKnot(windSpeed)))).append(" ")
                    .append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context,"WIND_SPEED_UNIT",WindSpeed.Kmh.toString()).equals(String.valueOf(WindSpeed.Fts))) {
            windLine.append(String.valueOf(Math.round(WeatherFormatter.mphToFts(windSpeed)))).append(" ")
                    .append(context.getString(R.string.distance_fts));
        } else {

            windLine.append(String.valueOf(Math.round(windSpeed))).append(" ")
                    .append(context.getString(R.string.distance_mi));
        }

        return windLine.toString().trim();
    }
    /**
     * The icon comes from the icon key. Condition text containing "Humid" (case-sensitive)
     * replaces it with the humidity drawable. conditionText must not be null.
     */
    protected int getConditionIcon(
            String conditionText, String iconKey) {
        int resId = WeatherFormatter.getWeatherIcon(iconKey);

        if (conditionText.contains("Humid")) {
            resId = R.drawable.humidity;
        }

        return resId;
    }
    /**
     * Does nothing if any argument is null. A refresh is requested only when three conditions
     * hold: the helper reports the address is due, the network is connected, and the data is at
     * least 1800000 ms (30 minutes) old. Because the age is an absolute value, a timestamp 30
     * minutes in the future also counts.
     */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weather) {
        if (context == null || address == null || weather == null)
            return;

        if (WidgetHelper.isUpdateDue(ApplicationModules.getAddressId(address))) {
            if (UtilsLib.isNetworkConnect(context)
                    && Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) >= 1800000L)
                requestWidgetRefresh(context, address);
        }
    }
    /**
     * The background chosen by condition code is replaced by the dark drawable whenever the
     * dark-background preference is on.
     */
    protected int getBackgroundResource(Context context, String currentCode) {
        int bg = WidgetBackgrounds.getWidgetBackground(currentCode);

        if (SharedPreference.getBoolean(context,"KEY_DARK_BACKGROUND_ENABLE",false)) {
            bg = R.drawable.dark_widget_bg;
        }

        return bg;
    }
    /**
     * Parses the stored offset as hours and converts it to milliseconds, so "5.5" gives
     * 5.5*3600000 = 19800000. If the relevant zone is in daylight time now, the result becomes the
     * zone's raw offset plus its DST savings; otherwise the parsed value stays. Any exception,
     * such as an unparsable or null offset, returns 0.
     */
    protected int getUtcOffsetMillis(Address address, WeatherEntity weather) {
        try {
            int offsetMilliSecond = (int) (Float.parseFloat(weather.getOffset()) * 60.0f * 60.0f * 1000.0f);
            if (address.isCurrentAddress) {
                // The current-location address uses the device's default zone instead of the
                // timezone stored with the weather. For a zone with raw offset 3600000 and DST
                // 3600000, the summer result is 7200000.
                int offset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    offset += TimeZone.getDefault().getDSTSavings();
                    if (offsetMilliSecond != offset) {
                        offsetMilliSecond = offset;
                    }
                }
            } else {
                // TimeZone.getTimeZone returns GMT for an unknown ID. GMT never observes daylight
                // time, so the parsed offset is kept in that case.
                TimeZone timeZone = TimeZone.getTimeZone(weather.getTimezone());
                int offset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    offset += timeZone.getDSTSavings();
                    if (offsetMilliSecond != offset) {
                        offsetMilliSecond = offset;
                    }
                }
            }
            return offsetMilliSecond;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return 0;
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // When refreshing is not allowed, the whole update is skipped, including the super call.
        if(!WeatherFormatter.canRefreshWidgets(context)){ return; }

        Context localizedContext = LocaleHelper.wrap(context);

        addressCount = ApplicationModules.getAddressList(localizedContext).size();

        // Loads the unit fields before any widget is rendered, so every updateWidget call sees the
        // current settings.
        updateUnitFormats(localizedContext);

        final int count = appWidgetIds.length;
        for (int i = 0; i < count; i++) {
            final int appWidgetId = appWidgetIds[i];
            DebugLog.logd("appWidgetId: " +appWidgetId);

            try {
                // Each widget is updated inside its own try, so one failure doesn't stop the
                // remaining ids.
                updateWidget(localizedContext,appWidgetManager,appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(localizedContext, appWidgetManager, appWidgetIds);
    }
    /**
     * Wires the widget's buttons to broadcasts back to the concrete provider through
     * createBroadcastIntent, and wires the body and settings icon to activities. address must not
     * be null, because its formatted address goes into the settings intent.
     */
    protected void bindClickIntents(
            Context context,
            RemoteViews views,
            int appWidgetId,
            Address address
    ) {
        // Navigation:
        // - Next
        // - Previous
        // - Refresh
        PendingIntent nextIntent = createBroadcastIntent(context,appWidgetId, "com.garbelix.weather.channelWIDGET_NEXT");
        PendingIntent prevIntent = createBroadcastIntent(context,appWidgetId, "com.garbelix.weather.channelWIDGET_PREVIOUS");
        PendingIntent refreshIntent = createBroadcastIntent(context,appWidgetId, "com.garbelix.weather.channelWIDGET_REFRESH");
        // Gets its own action and a fixed id of 11. That action matches none of the branches in
        // onReceive, so a tap on the spinner triggers nothing there.
        PendingIntent animationIntent = createBroadcastIntent(context,11,"fake");
        views.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, prevIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, animationIntent);
        // List item click templates
        PendingIntent hourlyIntent = createBroadcastIntent(context,appWidgetId, "com.garbelix.weather.channel.WIDGET_HOURLY_NEXT");
        PendingIntent dailyIntent = createBroadcastIntent(context,appWidgetId, "com.garbelix.weather.channel.WIDGET_DAILY_NEXT");
        views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyIntent);
        views.setPendingIntentTemplate(R.id.widget_daily_list, dailyIntent);

        bindDateAndHourClicks(context, views, appWidgetId);

        // Using the widget id as the action makes the intents of different widgets distinct.
        // Intent equality ignores extras, so without it they would share one PendingIntent.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET",address.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context,PendingIntent.FLAG_UPDATE_CURRENT,intent,PendingIntent.FLAG_UPDATE_CURRENT));

        Intent openActivity = new Intent(context, MainActivity.class);
        openActivity.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        openActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.iv_widget_setting, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, openActivity, PendingIntent.FLAG_UPDATE_CURRENT));

        // The settings icon is shown or removed according to the user's widget preference.
        if(WidgetSettings.isShowSettingOnWidget(context)){
            views.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        }else {
            views.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
    }
    /**
     * Date and hour taps only broadcast here. onReceive then decides between calendar, alarm or
     * settings.
     */
    private void bindDateAndHourClicks(Context context, RemoteViews views, int appWidgetId) {
        PendingIntent openCalendarIntent = createBroadcastIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent openClockIntent = createBroadcastIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");
        views.setOnClickPendingIntent(R.id.tv_widget_date, openCalendarIntent);
        views.setOnClickPendingIntent(R.id.tv_widget_hour, openClockIntent);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so that standard widget broadcasts still reach onUpdate and the other
        // callbacks.
        super.onReceive(context, intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String action = "";
            int appWidgetId = -1;

            // The action comes from the extra, not from the intent action, because
            // createBroadcastIntent appends the widget id to the intent action.
            if (extras.containsKey("com.garbelix.weather.channelWIDGET_ACTION"))
                action = String.valueOf(extras.getString("com.garbelix.weather.channelWIDGET_ACTION", ""));

            // Reads the standard widget-id extra. If it is missing, appWidgetId stays -1.
            if (extras.containsKey("appWidgetId"))
                appWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

            // Broadcasts without the custom extra, such as the system's update broadcasts, have an
            // empty action and skip all handling here.
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);

                if (navigator == null)
                    navigator = new WidgetAddressManager();

                // Address navigation
                if (action.equals("com.garbelix.weather.channelWIDGET_NEXT")) {
                    // Passes the concrete provider class so the navigator can redraw widgets of
                    // the right type.
                    navigator.showNextAddress(context, appWidgetId, getWidgetClass());
                }
                if (action.equals("com.garbelix.weather.channelWIDGET_PREVIOUS")) {
                    navigator.showPreviousAddress(context, appWidgetId, getWidgetClass());
                }

                // Refresh
                if (action.equals("com.garbelix.weather.channelWIDGET_REFRESH")) {
                    final String address_id = WidgetHelper.getWidgetAddressId(context, appWidgetId);
                    // Clears the saved update time for the widget's address before looking the
                    // address up. Nothing further happens if no address matches the id.
                    WidgetHelper.clearUpdateTime(address_id);
                    DebugLog.loge("address_id: " +address_id);
                    final Address address = ApplicationModules.getAddressByName(context,address_id);

                    if(address!=null){
                        // Links the widget to the address, starts the service refresh, then swaps
                        // the refresh icon for the animation.
                        WidgetHelper.setWidgetAddress(appWidgetId,ApplicationModules.getAddressId(address));
                        requestWidgetRefresh(context,address);
                        updateRefreshState(context,appWidgetId);
                    }

                }

                // List item clicks
                if (action.equals("com.garbelix.weather.channel.WIDGET_HOURLY_NEXT")) {
                    // Adds the widget id as a string to the shared hourly paging collection, then
                    // notifies the list so its adapter reloads with the next page.
                    WidgetHelper.hourlyNextPageWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
                }
                if (action.equals("com.garbelix.weather.channel.WIDGET_DAILY_NEXT")) {
                    WidgetHelper.dailyNextPageWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
                }
                if (action.equals("WIDGET_OPEN_CALENDAR")) {
                    // Opens the calendar if the preference allows it; otherwise opens this
                    // widget's settings.
                    if (WidgetSettings.isOpenCalendarOnDateClick(context)) {
                        WeatherFormatter.openCalendar(context);
                    }else{
                        openSettingsActivity(context,appWidgetId);
                    }
                }
                if (action.equals("WIDGET_OPEN_ALARM")) {
                    if (WidgetSettings.isOpenAlarmOnTimeClick(context)) {
                        WeatherFormatter.openAlarm(context);
                    }else{
                        openSettingsActivity(context,appWidgetId);
                    }
                }
            }
        }
    }
    /**
     * Starts the settings screen with the widget id as the action and the widget's address id as
     * the location extra. Any failure is printed and ignored.
     */
    private void openSettingsActivity(Context context, int appWidgetId) {
        try {
            final String address_id = WidgetHelper.getWidgetAddressId(context, appWidgetId);

            final Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET",address_id);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * View shown when the widget has no location. The date uses the device's default zone and the
     * clock uses timeFormat, so it follows the last updateUnitFormats call or the 12-hour default.
     * A tap on the body opens settings with the widget id extra.
     */
    public RemoteViews buildEmptyView(final Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        views.setImageViewResource(R.id.iv_background_widget_empty,
                getBackgroundResource(context, ""));
        // At 14:05, "hh:mm a" gives "02:05 PM" and "HH:mm" gives "14:05".
        if (timeFormat.equals("12h"))
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));

        bindDateAndHourClicks(context, views, widgetId);

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context,PendingIntent.FLAG_UPDATE_CURRENT,intent,PendingIntent.FLAG_UPDATE_CURRENT));

        return views;
    }
    /**
     * Same content as buildEmptyView, but the background is a blurred dark bitmap at the widget's
     * configured opacity instead of a drawable resource.
     */
    public RemoteViews buildTransparentEmptyView(final Context context, int widgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        views.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));

        if (timeFormat.equals("12h"))
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));

        bindDateAndHourClicks(context, views, widgetId);

        applyBackgroundAlpha(context, views, widgetId, WidgetSettings.getWidgetOpacity(context));

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        views.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context,PendingIntent.FLAG_UPDATE_CURRENT,intent,PendingIntent.FLAG_UPDATE_CURRENT));

        return views;
    }
    /**
     * Connects the daily and hourly lists to their RemoteViews services, passing the widget id.
     * Each list shows its empty view while its adapter has no items.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindListAdapters(final Context context, RemoteViews views, int appWidgetId) {
        // Next days RemoteViews setup
        Intent days = new Intent(context, WidgetTransparentDailyService.class);
        days.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the data to the intent's own URI makes intents for different widget ids compare
        // unequal. Otherwise the system would reuse one adapter for every widget.
        days.setData(Uri.parse(days.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, days);
        views.setEmptyView(R.id.widget_daily_list, R.id.widget_daily_empty);

        // Hourly forecast RemoteViews setup
        Intent hours = new Intent(context, WidgetHourlyService.class);
        hours.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hours.setData(Uri.parse(hours.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hours);
        views.setEmptyView(R.id.widget_hourly_list, R.id.widget_hourly_empty);
    }
    /**
     * alpha is a fraction from 0 to 1 that is scaled to 0 to 255, so 0.5 gives Math.round(127.5) =
     * 128. A solid dark gradient is turned into a bitmap, blurred with radius 50, and set as the
     * background image. A missing color resource is logged and the background is left unchanged.
     */
    protected void applyBackgroundAlpha(Context context, RemoteViews views, int appWidgetId, float alpha) {
        try {
            Drawable drawable = createGradient(context,
                    R.color.dark,
                    R.color.dark);

            drawable.setAlpha(Math.round((alpha) * 0xff));
            Bitmap bmBG = BlurDrawable.drawableToBitmap(drawable);

            // The canvas wraps the same bitmap, so the blur is drawn back into bmBG, which is then
            // placed on the view.
            Canvas canvas = new Canvas(bmBG);

            BlurDrawable blur = new BlurDrawable(bmBG);
            blur.setRadius(50.0f);
            blur.draw(canvas);

            views.setImageViewBitmap(R.id.iv_background_widget, bmBG);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds a left-to-right gradient after resolving both color resource ids against the context.
     */
    private GradientDrawable createGradient(Context context, int fromColor, int toColor) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{ContextCompat.getColor(context, fromColor), ContextCompat.getColor(context, toColor)});
    }
    /**
     * Sets the clock format and temperature unit from the user's settings; rendering and the empty
     * views read these two fields.
     */
    protected void updateUnitFormats(Context context) {
        if (WeatherFormatter.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (WeatherFormatter.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }
    /**
     * Targets the runtime subclass through getClass, so broadcasts reach the concrete provider.
     * The plain action goes in an extra for onReceive. The intent action has the widget id
     * appended, e.g. the next action followed by 42, so each widget gets its own PendingIntent
     * despite request code 0. FLAG_UPDATE_CURRENT replaces the extras of a matching existing
     * PendingIntent.
     */
    protected PendingIntent createBroadcastIntent(Context context,int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.garbelix.weather.channelWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Starts WidgetService with a refresh marker and the address id. Any failure is logged and no
     * refresh happens.
     */
    protected void requestWidgetRefresh(final Context context, final Address address) {

        try {
            String addressId = ApplicationModules.getAddressId(address);
            DebugLog.loge( "");
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra("com.garbelix.weather.channelWIDGET_REFRESH", "com.garbelix.weather.channelWIDGET_REFRESH");
            serviceIntent.putExtra("ADDRESS_ID" ,addressId);
            WidgetService.start(context, serviceIntent);

        }catch (Exception e){
            DebugLog.loge(e);
        }
    }
    protected void updateRefreshState(Context context, int widgetId) {
        // The partial update changes only the two refresh icons and leaves the rest of the widget
        // as it is. getLayoutId keeps these views matched to the layout in use.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Shows the spinner while the widget has an address linked in WidgetHelper; otherwise
        // shows the static refresh icon.
        if(WidgetHelper.hasWidgetAddress(widgetId)){
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context.getApplicationContext()).partiallyUpdateAppWidget(widgetId, views);
    }

    /**
     * Layout used by updateRefreshState for partial updates.
     */
    public abstract int getLayoutId(Context context);

    /**
     * Provider class passed to the navigator on next and previous taps.
     */
    public abstract Class getWidgetClass();

    /**
     * Renders one widget. onUpdate calls it for each id after loading the unit settings.
     */
    public abstract void updateWidget(Context context,AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Number of rows, from 1 to 4, which chooses the height key and the thresholds. Any other
     * value makes every size check false.
     */
    public abstract int getRowCount();
}
