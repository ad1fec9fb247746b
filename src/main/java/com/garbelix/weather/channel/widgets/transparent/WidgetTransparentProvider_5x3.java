/*
 * Renders the 5x3 transparent weather widget by filling one RemoteViews and pushing it to
 * AppWidgetManager. updateWidget gets the widget's address through the inherited navigator and
 * sends an empty view when there is none. Otherwise it binds current conditions and today's daily
 * entry from cached weather. With nothing cached it shows "--" placeholders and may request a
 * refresh. It then binds the list adapters, signals the list, sets the refresh indicator and wires
 * click intents. The unit, time format and helper methods come from BaseWeatherWidget.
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

public class WidgetTransparentProvider_5x3 extends BaseWeatherWidget {

	@Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Tests run in order (extra large, then large, then minimum height), so a screen that
        // passes more than one test gets the first matching layout.
        if (isExtraLargeLayout(context)) {
            return R.layout.view_widget_transparent_5x3_note8;
        }
        if (isLargeLayout(context)) {
            return R.layout.view_widget_transparent_5x3_s8;
        }
        return hasMinHeight(context)
                ? R.layout.view_widget_transparent_5x3_hl
                : R.layout.view_widget_transparent_5x3;
    }

    @Override
    public int getRowCount() {
        // This size reports three rows to the base class.
        return 3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is created on the first update and reused afterwards.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }
        // The address is chosen from the list position stored for this widget id.
        Address address = navigator.chooseAddress(context, WidgetHelper.getWidgetAddressPosition(context, appWidgetId), appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        applyBackgroundAlpha(context, views, appWidgetId, WidgetSettings.getWidgetOpacity(context));
        if (address == null) {
            // The empty view replaces views entirely, so the layout and opacity prepared above are
            // not part of what is sent.
            views = buildTransparentEmptyView(context, appWidgetId);
        } else {
            boolean isLoading = false;
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherForAddress(context, address);
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Date in the device zone first; it is overwritten below with the weather data's zone
            // when data exists.
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            if (weatherEntity != null) {
                // This offset, derived from the address and the weather data, drives the clock
                // text set below.
                int utcOffSet = getUtcOffsetMillis(address, weatherEntity);
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weatherEntity.getTimezone()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                // Humidity is a fraction: 0.63 times 100 rounds to 63 and shows as "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexLevel(context, weatherEntity.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_summary, getConditionIcon(weatherEntity.getCurrently().getSummary(), weatherEntity.getCurrently().getIcon()));
                // The moon phase is stored as a string and parsed; index 0 of the daily data is
                // today's entry, which also supplies the high and low below.
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
                if (temperatureUnit.equals("C")) {
                    // The Fahrenheit value is rounded to a whole degree before conversion and
                    // rounded again after, so 71.6 is converted as 72.
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // 12-hour mode splits the clock into "hh:mm" and a separate AM/PM field; 24-hour
                // mode clears that field.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffSet, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatTime(utcOffSet, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffSet, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                StringBuilder stringBuilder = new StringBuilder();
                // Produces "(type) NN%". A probability string of "0.5" gives 50 and null is read
                // as "0". A non-numeric string lands in the catch, which appends "0" with no
                // leading space.
                stringBuilder.append("(").append(WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType())).append(")");
                try {
                    stringBuilder.append(" ").append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" : weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    stringBuilder.append("0");
                }
                stringBuilder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, stringBuilder.toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));
                // Called once all cached values are bound to the views.
                refreshIfStale(context, address, weatherEntity);
            } else {
                // A refresh is requested only when this address is due for an update and the
                // device has a network connection; otherwise the placeholders show with no loading
                // indicator.
                if (WidgetHelper.isUpdateDue(addressId)
                        && UtilsLib.isNetworkConnect(context)) {
                    requestWidgetRefresh(context, address);
                    isLoading = true;
                }
                // The placeholder date is built from the current time with a fixed pattern instead
                // of a weather zone.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                // A fixed cloudy icon stands in for the condition icon while no weather is cached.
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Adapters are bound before the list is signalled, so the signal applies to this
            // widget's bound list.
            bindListAdapters(context, views, appWidgetId);
            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
            updateRefreshState(context, appWidgetId);
            // Runs after updateRefreshState, so the spinner visibility set here is the last
            // applied to these two views.
            if (isLoading) {
                views.setViewVisibility(R.id.iv_refresh_widget, android.view.View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, android.view.View.VISIBLE);
            }
            bindClickIntents(context, views, appWidgetId, address);
        }
        // Sends either the full view or the empty view for this widget id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
