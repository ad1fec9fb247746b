/*
 * Renders one four-row weather widget from a saved address and its cached forecast, then pushes
 * the result to AppWidgetManager. updateWidget picks the address for the widget's stored position
 * through the shared navigator. It fills time, date and place from the device clock first, then
 * overwrites them with the location's values when a forecast exists. Without a forecast the fields
 * show dashes and a refresh may be requested; without any address the whole layout is replaced by
 * the empty view. timeFormat, temperatureUnit and addressCount are read from BaseWeatherWidget
 * state during the call.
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

/**
 * 4x4 Weather widget
 */
public class WidgetProvider_4x4 extends BaseWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public int getLayoutId(Context context) {
        // Picks the layout variant by screen checks in priority order: extra-large, then large,
        // then minimum height, falling back to the plain 4x4 layout. The first check that passes
        // wins, even if later ones would also pass.
        return isExtraLargeLayout(context) ? R.layout.view_widget_4x4_note8 : isLargeLayout(context) ? R.layout.view_widget_4x4_s8 :
                hasMinHeight(context) ? R.layout.view_widget_4x4_hl : R.layout.view_widget_4x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The navigator is held by the base class and may be unset on the first update, so it is
        // created here before any address lookup.
        if (WidgetProvider_4x4.super.navigator == null) {
            WidgetProvider_4x4.super.navigator = new WidgetAddressManager();
        }

        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        // A null result means this widget has no address, which routes to the empty view below.
        Address address = WidgetProvider_4x4.super.navigator.chooseAddress(context, position, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        //if don't has any address
        //else show address, if has forecast, show forecast
        if (address == null) {
            // Discards the layout inflated above and uses the views from buildEmptyView, so none
            // of the per-address bindings, click intents or arrow visibility below are applied.
            views = buildEmptyView(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            boolean needReloadForecast = false;
            WeatherEntity forecast = WidgetProvider_4x4.super.navigator.getWeatherForAddress(context, address);

            // Device-clock time is written first so the widget shows a time even without a
            // forecast; the forecast branch overwrites it with the location's time. In 12h mode
            // the hour uses "hh:mm" and the AM/PM marker from "a" goes to its own view; otherwise
            // that view is blanked.
            views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),
                    "HH:mm"));
            views.setTextViewText(R.id.tv_widget_hour_type, "");
            if (WidgetProvider_4x4.super.timeFormat.equals("12h")) {
                views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),
                        "hh:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(),
                        "a"));
            }

            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
            views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

            // An empty icon string asks for the default background; it is replaced below once a
            // forecast supplies a current icon.
            views.setImageViewResource(R.id.iv_default_background_widget, WidgetProvider_4x4.super.getBackgroundResource(context, ""));

            if (forecast != null) {
                // The offset makes the hour and AM/PM reflect the address's local time rather than
                // the device's.
                int utcOffset = WidgetProvider_4x4.super.getUtcOffsetMillis(address, forecast);
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, forecast.getTimezone()));

                views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffset, "HH:mm"));
                views.setTextViewText(R.id.tv_widget_hour_type, "");
                if (WidgetProvider_4x4.super.timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatTime(utcOffset, "a"));
                }
                views.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

                views.setTextViewText(R.id.tv_widget_summary,
                        WeatherFormatter.translateSummary(forecast.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_widget_summary,
                        getConditionIcon(forecast.getCurrently().getSummary(),
                                forecast.getCurrently().getIcon()));
                views.setImageViewResource(R.id.iv_default_background_widget,
                        WidgetProvider_4x4.super.getBackgroundResource(context, forecast.getCurrently().getIcon()));
                // Temperatures are shown unconverted under "F" and converted under "C", so
                // forecast values are treated as Fahrenheit. In the C branch each value is rounded
                // to a whole Fahrenheit degree before conversion and rounded again after.
                if (WidgetProvider_4x4.super.temperatureUnit.equals("C")) {
                    // Daily max and min always come from the first daily entry, so the forecast
                    // must hold at least one daily item.
                    views.setTextViewText(R.id.tv_widget_temperature_max,
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(forecast.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_widget_temperature_min,
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(forecast.getDaily().getData().get(0).getTemperatureMin())))));
                    views.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(forecast.getCurrently().getTemperature())))));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "C");
                } else {
                    views.setTextViewText(R.id.tv_widget_temperature_max,
                            String.valueOf(Math.round(forecast.getDaily().getData().get(0).getTemperatureMax())));
                    views.setTextViewText(R.id.tv_widget_temperature_min,
                            String.valueOf(Math.round(forecast.getDaily().getData().get(0).getTemperatureMin())));
                    views.setTextViewText(R.id.tv_widget_temperature,
                            String.valueOf(Math.round(forecast.getCurrently().getTemperature())));
                    views.setTextViewText(R.id.tv_widget_temp_unit, "F");
                }

                // Clears any bitmap background so the resource-based background set above is what
                // shows.
                views.setImageViewBitmap(R.id.iv_background_widget, null);

                StringBuilder builderPOP = new StringBuilder();
                builderPOP.append(context.getString(R.string.lbl_rain_probability));
                builderPOP.append(" ");
                builderPOP.append("(");
                builderPOP.append(WeatherFormatter.getPrecipTypeName(context, forecast.getCurrently().getPrecipType()));
                builderPOP.append(")");
                // The space is appended inside the try, so a failed parse still yields "label
                // (type) 0%". A null probability parses as "0"; a value of "0.25" becomes 0.25 *
                // 100 = 25, and the int cast truncates it, giving "... 25%".
                try {
                    builderPOP.append(" ");
                    builderPOP.append((int) (Float.parseFloat(forecast.getCurrently().getPrecipProbability() == null ?
                            "0" : forecast.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException ignored) {
                    builderPOP.append("0");
                }

                builderPOP.append("%");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, builderPOP.toString());
                // Humidity is a fraction scaled to percent and rounded, e.g. 0.634 becomes 63.4
                // and displays as "63%".
                views.setTextViewText(R.id.tv_widget_humidity,
                        context.getString(R.string.details_weather_humidity) + " " +
                                Math.round(forecast.getCurrently().getHumidity()*100) + "%");
                // The base class decides here whether the cached forecast is old enough to
                // refetch.
                WidgetProvider_4x4.super.refreshIfStale(context, address, forecast);
            } else {
                // A refresh is requested only when WidgetHelper reports the address is due and the
                // device has a network connection. needReloadForecast then switches the refresh
                // icon to its animation further down.
                if (WidgetHelper.isUpdateDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    needReloadForecast = true;
                    requestWidgetRefresh(context, address);
                }

                views.setTextViewText(R.id.tv_widget_summary, "--");
                views.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WidgetProvider_4x4.super.getBackgroundResource(context, ""));
                views.setTextViewText(R.id.tv_widget_temperature, "");
                views.setTextViewText(R.id.tv_widget_temp_unit, "");
                views.setTextViewText(R.id.tv_widget_chance_of_rain, "--");
                views.setTextViewText(R.id.tv_widget_humidity, "--");
                views.setTextViewText(R.id.tv_widget_temperature_max, "--");
                views.setTextViewText(R.id.tv_widget_temperature_min, "--");
            }
            // Binds the list part of the layout for this widget id, then notifies that the list
            // data changed so it reloads.
            WidgetProvider_4x4.super.bindListAdapters(context, views, appWidgetId);

            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);

            //update button navigation
            if (WidgetProvider_4x4.super.addressCount <= 1) {
                // Previous and next arrows step between saved addresses, so they are hidden when
                // there are zero or one.
                views.setViewVisibility(R.id.iv_next_widget, View.GONE);
                views.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            } else {
                views.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            }

            WidgetProvider_4x4.super.updateRefreshState(context, appWidgetId);
            if (needReloadForecast) {
                // Runs only when this call just requested a reload for a missing forecast;
                // otherwise these two views are not touched here.
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click handlers for the chosen address are bound last, after every view value is set.
            WidgetProvider_4x4.super.bindClickIntents(context, views, appWidgetId, address);
        }

        // Both the empty view and the populated view reach the widget through this single push.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
