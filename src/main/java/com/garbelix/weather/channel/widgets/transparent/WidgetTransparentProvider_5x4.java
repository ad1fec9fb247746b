/*
 * Renders the 5x4 transparent weather widget, following the same steps as the other transparent
 * sizes with its own layouts and a row count of four. updateWidget gets the widget's address
 * through the inherited navigator and falls back to an empty view when there is no address. With
 * cached weather it binds current conditions and today's daily entry. Without it, it shows "--"
 * placeholders and may ask for a refresh. It then binds the list adapters, signals the list, sets
 * the refresh indicator and click intents, and pushes the RemoteViews. The unit, time format and
 * helpers come from BaseWeatherWidget.
 */
package com.garbelix.weather.channel.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.util.DateFormatter;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.widgets.WidgetAddressManager;
import com.garbelix.weather.channel.widgets.WidgetHelper;
import com.garbelix.weather.channel.widgets.WidgetSettings;
import com.garbelix.weather.channel.widgets.provider.BaseWeatherWidget;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetTransparentProvider_5x4 extends BaseWeatherWidget {

	@Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Checked from largest to smallest, so a screen that meets several tests gets the first
        // layout that matches.
        if (isExtraLargeLayout(context)) {
            return R.layout.view_widget_transparent_5x4_note8;
        }
        if (isLargeLayout(context)) {
            return R.layout.view_widget_transparent_5x4_s8;
        }
        return hasMinHeight(context)
                ? R.layout.view_widget_transparent_5x4_hl
                : R.layout.view_widget_transparent_5x4;
    }

    @Override
    public int getRowCount() {
        // Four rows, the count this size reports to the base class.
        return 4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on the first update and kept for later ones.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }
        // The widget's stored list position picks which address it shows.
        Address address = navigator.chooseAddress(context, WidgetHelper.getWidgetAddressPosition(context, appWidgetId), appWidgetId);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        applyBackgroundAlpha(context, remoteViews, appWidgetId, WidgetSettings.getWidgetOpacity(context));
        if (address == null) {
            // This reassignment drops the views built above, including the opacity applied to
            // them, and sends the empty layout instead.
            remoteViews = buildTransparentEmptyView(context, appWidgetId);
        } else {
            boolean showingLoading = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity entity = this.navigator.getWeatherForAddress(context, address);
            remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Starts with a device-zone date, replaced below by the weather zone's date once data
            // is found.
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            if (entity != null) {
                // Offset taken from the address and the weather data; the clock fields below are
                // formatted with it.
                int utcOffSet = getUtcOffsetMillis(address, entity);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, entity.getTimezone()));
                remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(entity.getCurrently().getSummary(), context));
                // The fraction is scaled to percent and rounded, so 0.47 is shown as "47%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(entity.getCurrently().getHumidity() * 100.0)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexLevel(context, entity.getCurrently().getUvIndex()));
                remoteViews.setImageViewResource(R.id.iv_summary, getConditionIcon(entity.getCurrently().getSummary(), entity.getCurrently().getIcon()));
                // The moon phase arrives as a string and is parsed to a double; entry 0 of the
                // daily data is today, which also gives the high and low.
                remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())));
                if (temperatureUnit.equals("C")) {
                    // Rounding happens twice around the conversion: a reading of 50.4 becomes 50
                    // before it is converted to Celsius and rounded again.
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(entity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(entity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // In 12-hour mode the AM/PM marker goes in its own field; in 24-hour mode that
                // field is blanked.
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffSet, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatTime(utcOffSet, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffSet, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
                StringBuilder stringBuilder = new StringBuilder();
                // Result looks like "(type) 50%" for a probability of "0.5". A null probability
                // counts as "0", and text that fails to parse appends "0" without the space.
                stringBuilder.append("(").append(WeatherFormatter.getPrecipTypeName(context, entity.getCurrently().getPrecipType())).append(")");
                try {
                    stringBuilder.append(" ").append((int) (Float.parseFloat(entity.getCurrently().getPrecipProbability() == null ? "0" : entity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    stringBuilder.append("0");
                }
                stringBuilder.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, stringBuilder.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, entity.getCurrently().getWindSpeed()));
                // Called only after every cached field has been bound.
                refreshIfStale(context, address, entity);
            } else {
                // A refresh is started only if this address is due and a network connection
                // exists; in that case the loading animation replaces the refresh icon further
                // down.
                if (WidgetHelper.isUpdateDue(addressId)
                        && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    showingLoading = true;
                }
                // With no weather there is no zone, so the date comes from the current time with a
                // fixed pattern.
                remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                remoteViews.setTextViewText(R.id.tv_summary, "--");
                remoteViews.setTextViewText(R.id.tv_temp, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                // A fixed cloudy icon is shown until weather is cached.
                remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // The list adapters are bound to this widget's views before the list is signalled.
            bindListAdapters(context, remoteViews, appWidgetId);
            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
            updateRefreshState(context, appWidgetId);
            // Placed after updateRefreshState so these visibility settings are the final ones for
            // the refresh icon and its animation.
            if (showingLoading) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, android.view.View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, android.view.View.VISIBLE);
            }
            bindClickIntents(context, remoteViews, appWidgetId, address);
        }
        // Pushes the full or empty view to this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
