/*
 * Builds and pushes RemoteViews for a two-row transparent weather widget. updateWidget resolves
 * the widget's address through the shared navigator and reads its stored weather. With weather it
 * shows date, clock, summary and icon, temperatures, humidity, UV level, moon phase, precipitation
 * and wind; without weather it shows "--" placeholders and may request a refresh. Opacity, unit
 * and time-format settings, refresh state and click intents come from BaseWeatherWidget members.
 * The result is pushed once per call with updateAppWidget.
 */
package com.garbelix.weather.channel.widgets.transparent;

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
import com.garbelix.weather.channel.widgets.WidgetAddressManager;
import com.garbelix.weather.channel.widgets.WidgetHelper;
import com.garbelix.weather.channel.widgets.WidgetSettings;
import com.garbelix.weather.channel.widgets.provider.BaseWeatherWidget;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetTransparentProvider_4x2 extends BaseWeatherWidget {
    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    /**
     * The first matching screen check decides the layout, so extra-large wins over large and the
     * plain layout is the fallback.
     */
    @Override
    public int getLayoutId(Context context) {
        if (isExtraLargeLayout(context)) {
            return R.layout.view_widget_transparent_4x2_note8;
        } else if (isLargeLayout(context)) {
            return R.layout.view_widget_transparent_4x2_s8;
        } else if (hasMinHeight(context)) {
            return R.layout.view_widget_transparent_4x2_hl;
        } else {
            return R.layout.view_widget_transparent_4x2;
        }
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager widgetManager, int appWidgetId) {

        // The navigator is created lazily and then reused from the field on later updates.
        if (navigator == null) {
            navigator = new WidgetAddressManager();
        }

        Address address = navigator.chooseAddress(context,
                WidgetHelper.getWidgetAddressPosition(context, appWidgetId),
                appWidgetId);

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Opacity is applied to this first RemoteViews object; a null address swaps it out below
        // for the empty view.
        float alpha = WidgetSettings.getWidgetOpacity(context);
        applyBackgroundAlpha(context, updateViews, appWidgetId, alpha);

        // A null address means chooseAddress found nothing for this id and position, so only the
        // empty view from buildTransparentEmptyView is shown.
        if (address == null) {
            updateViews = buildTransparentEmptyView(context, appWidgetId);
        } else {

            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeatherForAddress(context, address);
            updateViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());


            // The device zone gives a first value for the date line; both branches below overwrite
            // it.
            String defaultTimeZone = TimeZone.getDefault().getID();


            updateViews.setTextViewText(R.id.tv_widget_date,
                    formatDateLine(context, defaultTimeZone));


            boolean updateRequested = false;

            if (weatherEntity != null) {
                // The clock below is formatted from this offset rather than from device time.
                int utcOffset = getUtcOffsetMillis(address, weatherEntity);

                updateViews.setTextViewText(R.id.tv_widget_date,
                        formatDateLine(context, weatherEntity.getTimezone()));

                updateViews.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(weatherEntity.getCurrently().getSummary(), context));

                // Humidity is a fraction scaled to a rounded percent, e.g. 0.634 becomes "63%".
                updateViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weatherEntity.getCurrently().getHumidity() * 100.0)) + "%");

                updateViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexLevel(context, weatherEntity.getCurrently().getUvIndex()));

                int summaryIcon = getConditionIcon(weatherEntity.getCurrently().getSummary(),
                        weatherEntity.getCurrently().getIcon());

                updateViews.setImageViewResource(R.id.iv_summary, summaryIcon);

                // Moon phase comes from today's daily entry as a string and must be numeric.
                // Unlike the rain value below, this parse has no catch, and get(0) needs a
                // non-empty daily list.
                int moonPhasesIcon = WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()));

                updateViews.setImageViewResource(R.id.iv_moon_phases, moonPhasesIcon);


                // With "C", the Fahrenheit reading is rounded, converted and rounded again. Any
                // other unit shows the rounded raw value, e.g. 71.6 as "72".
                if (temperatureUnit.equals("C")) {
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature())))));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax())))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    updateViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weatherEntity.getCurrently().getTemperature()))));
                    updateViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMax()))));
                    updateViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weatherEntity.getDaily().getData().get(0).getTemperatureMin()))));
                }


                // The exact string "12h" splits the time into "hh:mm" and an AM/PM marker;
                // otherwise "HH:mm" is shown with an empty marker.
                if (timeFormat.equals("12h")) {
                    updateViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffset, "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatTime(utcOffset, "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffset, "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }


                // The text is built as "(type) N%". Probability "0.5" becomes 50, and the int cast
                // truncates, so "0.257" gives 25.
                StringBuilder rainProbability = new StringBuilder();
                rainProbability.append("(");
                rainProbability.append(WeatherFormatter.getPrecipTypeName(context, weatherEntity.getCurrently().getPrecipType()));
                rainProbability.append(")");

                try {
                    // The space is appended before the parse so the fallback "0" in the catch
                    // still follows it.
                    rainProbability.append(" ");
                    // A null probability is read as "0", and a non-numeric one goes to the catch.
                    // Either way the text ends as "(type) 0%".
                    rainProbability.append((int) (Float.parseFloat(weatherEntity.getCurrently().getPrecipProbability() == null ? "0" :
                            weatherEntity.getCurrently().getPrecipProbability()) * 100));
                } catch (NumberFormatException nfe) {
                    rainProbability.append("0");

                }

                rainProbability.append("%");
                updateViews.setTextViewText(R.id.tv_rain_probability, rainProbability.toString());
                updateViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weatherEntity.getCurrently().getWindSpeed()));

                // With weather present, whether to refetch is left to refreshIfStale, and
                // updateRequested stays false.
                refreshIfStale(context, address, weatherEntity);


            } else {

                // A refresh is requested only when isUpdateDue passes for this address id and a
                // network connection is reported.
                if (WidgetHelper.isUpdateDue(addressId)) {

                    if (UtilsLib.isNetworkConnect(context)) {
                        requestWidgetRefresh(context, address);
                        updateRequested = true;
                    }
                }


                // Without weather, the date falls back to device time as weekday, month name and
                // two-digit day.
                updateViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(),"EEEE, MMMM dd"));

                // Every text field filled in the weather branch gets "--", so nothing from a
                // previous render is shown as current.
                updateViews.setTextViewText(R.id.tv_summary, "--");
                updateViews.setTextViewText(R.id.tv_temp, "--");
                updateViews.setTextViewText(R.id.tv_temp_max, "--");
                updateViews.setTextViewText(R.id.tv_temp_min, "--");
                updateViews.setTextViewText(R.id.tv_wind, "--");
                updateViews.setTextViewText(R.id.tv_rain_probability, "--");
                updateViews.setTextViewText(R.id.tv_humidity, "--");
                updateViews.setTextViewText(R.id.tv_uv_index, "--");

                updateViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);


                if (timeFormat.equals("12h")) {
                    updateViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    updateViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    updateViews.setTextViewText(R.id.tv_time_type, "");
                }

            }

            updateRefreshState(context,appWidgetId);

            // The animated refresh image is shown only when this pass actually requested a
            // refresh.
            if (updateRequested) {
                updateViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                updateViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }

            // Click intents are bound last, onto the same views object that is pushed below.
            bindClickIntents(context, updateViews, appWidgetId, address);

        }

        // This call runs on every path, pushing either the filled views or the empty view.
        widgetManager.updateAppWidget(appWidgetId, updateViews);
    }
}
