/*
 * Builds the RemoteViews for one instance of a widget that reports three rows, using the address
 * chosen through WidgetAddressManager and the cached weather for that address. updateWidget first
 * fixes the widget's address index. It then fills clock, date, address and background with
 * device-based defaults. When weather data exists, it overwrites them with values in the
 * location's UTC offset and adds temperature, humidity, UV, precipitation, wind, sunrise and
 * sunset. Without data it shows dashes and may start a refresh throttled by
 * WidgetHelper.isUpdateDue. List adapters, navigation arrows, the refresh indicator and click
 * intents are bound last, and the result is pushed through AppWidgetManager.updateAppWidget.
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
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.widgets.provider.BaseWeatherWidget;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_5x3 extends BaseWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    @Override
    public int getLayoutId(Context context) {
        // Checks run from largest to smallest, so a screen that passes both the extra-large and
        // large checks gets the extra-large layout; otherwise the min-height check picks between
        // the remaining two.
        if (isExtraLargeLayout(context))
            return R.layout.view_widget_5x3_note8;
        else if (isLargeLayout(context))
            return R.layout.view_widget_5x3_s8;
        else
            return hasMinHeight(context) ? R.layout.view_widget_5x3_hl : R.layout.view_widget_5x3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // navigator is created lazily on the first update and reused afterwards.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        // chooseAddress clamps the stored index (e.g. -1 for a new widget becomes 0) and saves it
        // back, or returns null when there are no addresses.
        Address address = navigator.chooseAddress(context, position, appWidgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (address == null) {
            // The empty view replaces the layout inflated above, so nothing set on the first
            // RemoteViews is kept.
            remoteViews = buildEmptyView(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherForAddress(context, address);
            // Device-clock time is only a fallback; when weather data exists, these text views are
            // set again using the location's offset.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");

            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            // Same fallback for the date line: the device time zone first, then the weather's time
            // zone when data is present.
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
            // true when a refresh was started because no weather data is cached yet
            boolean refreshing = false;

            if (weatherEntity != null) {
                // Offset from UTC in milliseconds, used by every DateFormatter call below so times
                // show in the location's zone rather than the device's.
                int offset = getUtcOffsetMillis(address, weatherEntity);
                // Index 0 of the daily list is treated as today for sunrise, sunset and the min
                // and max temperatures.
                final DataDay today = weatherEntity.getDaily().getData().get(0);
                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                // Humidity is a fraction: 0.63 shows as "63%".
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexLevel(context, weatherEntity.getCurrently().getUvIndex()));
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, getConditionIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, weatherEntity.getCurrently().getIcon()));

                if (timeFormat.equals("12h")) {
                    // Sunrise and sunset are in seconds; multiplying by 1000L gives milliseconds
                    // in long arithmetic.
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.format(today.getSunriseTime() * 1000L, offset, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.format(today.getSunsetTime() * 1000L, offset, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(offset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatTime(offset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.format(today.getSunriseTime() * 1000L, offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.format(today.getSunsetTime() * 1000L, offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(offset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Weather values are treated as Fahrenheit: shown unchanged for "F" and converted
                // only for "C". Each value is rounded before and after conversion, so 71.6 becomes
                // 72 before fahrenheitToCelsius is applied.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Clears any bitmap left in this image view by an earlier update.
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);
                // Builds the precip type name in parentheses, a space, then the probability times
                // 100 and "%"; a probability of "0.5" gives "(type) 50%".
                StringBuilder percentageValue = new StringBuilder("(");
                percentageValue.append(WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType()));
                percentageValue.append(")");
                try {
                    // A null probability counts as "0", and the int cast truncates rather than
                    // rounds.
                    String percentage = weatherEntity.getCurrently().getPrecipProbability() != null ? weatherEntity.getCurrently().getPrecipProbability() : "0";
                    percentageValue.append(" ");
                    percentageValue.append((int) (Float.parseFloat(percentage) * 100F));
                } catch (NumberFormatException e) {
                    // For a non-numeric probability the space is already appended, so the text
                    // still reads "(type) 0%".
                    percentageValue.append("0");
                }
                percentageValue.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, percentageValue.toString());

                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // With data present, any refresh is left to refreshIfStale, and the refreshing
                // flag stays false.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // Refreshes only if this address was not refreshed in the last two minutes and the
                // device has a network connection; the flag later swaps the refresh icon for its
                // animation.
                refreshing = WidgetHelper.isUpdateDue(addressId) && UtilsLib.isNetworkConnect(context);
                if (refreshing) {
                    requestWidgetRefresh(context, address);
                }

                // Dashes stand in for every weather field, and the unit label is cleared so no "C"
                // or "F" follows the dashes.
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_sunrise, "--");
                remoteViews.setTextViewText(R.id.tv_sunset, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }
            // Adapters are bound to the views before the list-changed notification for this widget
            // id is sent.
            bindListAdapters(context, remoteViews, appWidgetId);
            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);

            // The arrows are hidden when addressCount is 0 or 1, because with a single address
            // both next and previous wrap back to index 0.
            if (addressCount <= 1) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            updateRefreshState(context, appWidgetId);
            // Applied after updateRefreshState, so this is the last change to the refresh icons in
            // these views.
            if (refreshing) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            bindClickIntents(context, remoteViews, appWidgetId, address);
        }
        // Pushes either the empty view or the filled layout; none of the changes above reach the
        // home screen until this call.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
