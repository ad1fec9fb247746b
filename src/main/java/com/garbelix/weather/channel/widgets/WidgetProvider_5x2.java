/*
 * Renders the two-row weather widget, which shows humidity, UV level, wind, rain chance and
 * sunrise and sunset next to time, place, condition and temperature. updateWidget creates the
 * shared navigator if it is missing, picks the address for the widget's stored position and fills
 * device-clock values. It overwrites those with the location's values when a cached forecast
 * exists. Day-level fields come from the first daily entry. Without a forecast every field shows
 * dashes and a refresh may be requested; without an address the empty view is pushed instead.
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

/**
 * 5x2 Weather widget
 */
public class WidgetProvider_5x2 extends BaseWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_5x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public int getLayoutId(Context context) {
        // Same priority as the other sizes: extra-large, large, minimum height, else the default
        // 5x2 layout.
        return isExtraLargeLayout(context) ? R.layout.view_widget_5x2_note8 : isLargeLayout(context) ? R.layout.view_widget_5x2_s8 :
                hasMinHeight(context) ? R.layout.view_widget_5x2_hl : R.layout.view_widget_5x2;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is kept by the base class and is created here on first use, before
        // chooseAddress.
        if (WidgetProvider_5x2.super.navigator == null) {
            WidgetProvider_5x2.super.navigator = new WidgetAddressManager();
        }

        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        // Null when no address is stored for this widget, which selects the empty view.
        Address address = WidgetProvider_5x2.super.navigator.chooseAddress(context, position, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        if (address == null) {
            // The inflated layout is thrown away, and none of the bindings below apply.
            views = buildEmptyView(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            boolean needReloadForecast = false;
            WeatherEntity forecast = WidgetProvider_5x2.super.navigator.getWeatherForAddress(context, address);

            // Device-clock baseline, kept only when there is no forecast. In "12h" mode the time
            // uses "hh:mm" and the "a" marker goes into its own view.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),
                    "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (WidgetProvider_5x2.super.timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),
                        "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(),
                        "a"));
            }

            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

            // Default background via an empty icon string; it is replaced once a current icon is
            // known.
            views.setImageViewResource(R.id.iv_default_background_widget,
                    WidgetProvider_5x2.super.getBackgroundResource(context, ""));

            if (forecast != null) {
                // This offset drives the clock, sunrise and sunset, so all three show the
                // address's local time.
                int utcOffset = WidgetProvider_5x2.super.getUtcOffsetMillis(address, forecast);
                // Today's entry; the forecast must hold at least one daily item.
                DataDay dataDay = forecast.getDaily().getData().get(0);

                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, forecast.getTimezone()));

                // Humidity fraction to percent, e.g. 0.634 becomes 63.4, which rounds to 63 and
                // shows as "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(forecast.getCurrently().getHumidity() * 100)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexLevel(context, forecast.getCurrently().getUvIndex()));
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                views.setTextViewText(R.id.tv_widget_summary,
                        WeatherFormatter.translateSummary(forecast.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary,
                        getConditionIcon(forecast.getCurrently().getSummary(),
                                forecast.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget,
                        WidgetProvider_5x2.super.getBackgroundResource(context, forecast.getCurrently().getIcon()));

                // Sunrise and sunset are multiplied by 1000L, turning second-based times into
                // milliseconds in long arithmetic before formatting with the offset. 12h uses
                // "hh:mm a" for these and splits hour and marker for the clock; 24h uses "HH:mm"
                // and blanks the marker.
                if (WidgetProvider_5x2.super.timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_sunrise, DateFormatter.format(dataDay.getSunriseTime() * 1000L, utcOffset, "hh:mm a"));
                    views.setTextViewText(R.id.tv_sunset, DateFormatter.format(dataDay.getSunsetTime() * 1000L, utcOffset, "hh:mm a"));
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatTime(utcOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_sunrise, DateFormatter.format(dataDay.getSunriseTime() * 1000L, utcOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_sunset, DateFormatter.format(dataDay.getSunsetTime() * 1000L, utcOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // "C" rounds each value to a whole Fahrenheit degree, converts it and rounds
                // again; any other unit shows the Fahrenheit values with unit "F". Max and min
                // re-read get(0) rather than using dataDay, but it is the same entry.
                if (WidgetProvider_5x2.super.temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(forecast.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    views.setTextViewText(R.id.tv_temp_max,
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(forecast.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min,
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(forecast.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(forecast.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    views.setTextViewText(R.id.tv_temp_max,
                            String.valueOf(Math.round(Math.round(forecast.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min,
                            String.valueOf(Math.round(Math.round(forecast.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Clears any bitmap background so the resource background is what shows.
                views.setImageViewBitmap(R.id.iv_background_widget, null);
                StringBuilder builderRain = new StringBuilder();
                builderRain.append("(");
                builderRain.append(WeatherFormatter.getPrecipTypeName(context, forecast.getCurrently().getPrecipType()));
                builderRain.append(")");
                // A null probability is treated as "0". A string like "0.25" gives 100 × 0.25 =
                // 25.0, truncated to 25, producing "(type) 25%". Unparseable text falls into the
                // catch and shows 0; the space was already appended, so the format is unchanged.
                try {
                    builderRain.append(" ");
                    float pop = 100 * Float.parseFloat(forecast.getCurrently().getPrecipProbability() == null ?
                            "0" : forecast.getCurrently().getPrecipProbability());
                    builderRain.append((int) pop);
                } catch (NumberFormatException ignored) {
                    builderRain.append("0");
                }

                builderRain.append("%");
                views.setTextViewText(R.id.tv_rain_probability, builderRain.toString());

                // The wind text is built by formatWindSpeed from the current wind speed.
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, forecast.getCurrently().getWindSpeed()));

                // The base class checks here whether this cached forecast is old enough to
                // refetch.
                WidgetProvider_5x2.super.refreshIfStale(context, address, forecast);
            } else {

                // A refresh happens only when the address is due and the network is up. The flag
                // set here later switches to the animated refresh icon.
                if (WidgetHelper.isUpdateDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    needReloadForecast = true;
                    requestWidgetRefresh(context, address);
                }

                // Every forecast-driven field gets "--". The unit is blanked instead, so the
                // temperature reads just "--".
                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_sunrise, "--");
                views.setTextViewText(R.id.tv_sunset, "--");
                views.setImageViewResource(R.id.iv_widget_summary,
                        WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget,
                        WidgetProvider_5x2.super.getBackgroundResource(context, ""));

                views.setTextViewText(R.id.tv_widget_temperature, "--");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            //update button navigation
            if (WidgetProvider_5x2.super.addressCount <= 1) {
                // The navigation arrows are hidden for zero or one saved addresses, since there is
                // nothing to step to.
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }
            // The animated icon below is shown only when this call just asked for a reload because
            // the forecast was missing.
            WidgetProvider_5x2.super.updateRefreshState(context, appWidgetId);
            if (needReloadForecast) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click handlers for the chosen address are attached after all view values are set.
            WidgetProvider_5x2.super.bindClickIntents(context, views, appWidgetId, address);
        }
        // Single push for both the empty and the populated views.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
