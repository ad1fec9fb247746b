/*
 * Renders a one-row weather widget for a single widget id. updateWidget asks a
 * WidgetAddressManager, created on first use, for the address at the widget's stored position. It
 * fills a RemoteViews built from the layout that getLayoutId picks and hands it to
 * AppWidgetManager. Clock, date and address are first filled from the device clock, then
 * overwritten with the location's local time and current conditions when weather comes back for
 * that address. Without weather, placeholders are shown and a refresh may be started; with no
 * address at all, an empty view replaces everything.
 */
package com.garbelix.weather.channel.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.widgets.provider.BaseWeatherWidget;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_4x1 extends BaseWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x1.class;
    }

    /**
     * The checks run from largest to smallest and the first that holds wins, so a device passing
     * both isExtraLargeLayout and isLargeLayout gets the note8 layout. Only devices failing both
     * reach the min-height test, and then the plain layout.
     */
    @Override
    public int getLayoutId(Context context) {

        int layoutId;

        if (isExtraLargeLayout(context)) {
            layoutId = R.layout.view_widget_4x1_note8;
        } else if (isLargeLayout(context)) {
            layoutId = R.layout.view_widget_4x1_s8;
        } else if (hasMinHeight(context)) {
            layoutId = R.layout.view_widget_4x1_hl;
        } else {
            layoutId = R.layout.view_widget_4x1;
        }

        return layoutId;
    }

    /**
     * One row for the 4x1 widget; the 4x2 and 4x3 providers return 2 and 3.
     */
    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager widgetManager, int widgetId) {
        // The navigator lives in an inherited field, so it is built once and reused on later
        // updates.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }
        int widgetAddressPosition = WidgetHelper.getWidgetAddressPosition(context, widgetId);
        // A null address skips every weather field and sends the method to the empty view at the
        // end.
        Address address = navigator.chooseAddress(context, widgetAddressPosition, widgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address != null) {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherForAddress(context, address);

            // The default is the device clock in 24-hour form with a blank AM/PM view. Because
            // equals is called on timeFormat, any value other than exactly "12h" keeps this form.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");

            if (timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            // Date, address and the default background are set before the weather check, so the
            // widget still shows them when no weather is available.
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
            boolean refreshing = false;
            if (weatherEntity != null) {
                // With weather present, time and date are redrawn for the location from its UTC
                // offset and timezone, replacing the device-clock values set above.
                int utcOffsetMillis = getUtcOffsetMillis(address, weatherEntity);
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffsetMillis, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");

                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffsetMillis, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatTime(utcOffsetMillis, "a"));
                }

                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary, getConditionIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, weatherEntity.getCurrently().getIcon()));

                // The reading is rounded to a whole number before conversion and rounded again
                // after, so Celsius comes from the rounded Fahrenheit value. Any unit other than
                // exactly "C" shows Fahrenheit.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                views.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder sb=new StringBuilder();
                sb.append("(");
                sb.append(WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType()));
                sb.append(")");

                try {
                    sb.append(" ");
                    sb.append((int) (100.0f * Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability())));
                } catch (NumberFormatException e) {

                    sb.append("0");
                }
                sb.append("%");
                // Only reached when weather was shown; refreshIfStale gets this address and its
                // weather so it can decide whether newer data is needed.
                refreshIfStale(context, address, weatherEntity);
            } else if(WidgetHelper.isUpdateDue(addressId)) {
                if (UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    refreshing = true;
                }
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            } else {
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // The previous/next arrows appear only when there is more than one address to page
            // through; zero or one hides both.
            if (addressCount <= 1) {
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            updateRefreshState(context, widgetId);

            // True only when a refresh was actually requested above; the static refresh icon is
            // then replaced by its animated counterpart.
            if (refreshing) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            bindClickIntents(context, views, widgetId, address);
        } else {
            // buildEmptyView supplies a whole new RemoteViews, discarding the one created above.
            views = buildEmptyView(context, widgetId);
        }
        // Pushes the finished views for this one widget id to the host.
        widgetManager.updateAppWidget(widgetId, views);
    }
}
