/*
 * Renders the four-row transparent weather widget into RemoteViews and pushes it to the
 * AppWidgetManager for one widget id. updateWidget resolves the widget's address through the
 * shared navigator. It then fills the layout from cached weather for that address, or with "--"
 * placeholders when none is cached, and requests a refresh if an update is due and the device is
 * online. Layout choice, opacity, list adapters, refresh state and click intents come from
 * BaseWeatherWidget helpers, so the chosen layout must contain every view id written here. When no
 * address resolves, the prepared layout is replaced by the empty-state view and only that is
 * pushed.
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

/**
 * Transparent weather widget - 4x4 layout (4 rows).
 */

public class WidgetTransparentProvider_4x4 extends BaseWeatherWidget {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    /**
     * Screen checks run from largest to smallest and the first match wins, so a device that passes
     * both the extra-large and the large check gets the note8 layout; the plain 4x4 layout applies
     * only when all three checks fail.
     */
    @Override
    public int getLayoutId(Context context) {
        if (isExtraLargeLayout(context))
            return R.layout.view_widget_transparent_4x4_note8;
        else if (isLargeLayout(context))
            return R.layout.view_widget_transparent_4x4_s8;
        else if (hasMinHeight(context))
            return R.layout.view_widget_transparent_4x4_hl;
        else
            return R.layout.view_widget_transparent_4x4;
    }

    /**
     * Four rows for the 4x4 layout; the 5x1 and 5x2 providers report 1 and 2.
     */
    @Override
    public int getRowCount() {
        return 4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // navigator is created on first use and then reused by later updates on this provider
        // instance.
        if(navigator==null)
        {
            navigator=new WidgetAddressManager();
        }

        // The stored address slot for this widget id is resolved to an Address; a null result
        // leads to the empty-state branch.
        int position = WidgetHelper.getWidgetAddressPosition(context,appWidgetId);
        Address address = navigator.chooseAddress(context,position,appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        applyBackgroundAlpha(context, views, appWidgetId, WidgetSettings.getWidgetOpacity(context));

        boolean updatingData = false;

        // Reassigning views discards the layout prepared above, so updateAppWidget receives the
        // empty-state view and none of the address bindings, list adapters or click intents below
        // are applied.
        if(address == null) {
            views = buildTransparentEmptyView(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            // A null entity means no weather is held for this address yet and selects the
            // placeholder branch.
            WeatherEntity entity = navigator.getWeatherForAddress(context,address);

            // Use the Widget header to show the full formatted address.
            views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            // Use device local time until weather data is available.
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));

            if(entity != null) {
                // Offset computed from the address and entity and passed to
                // DateFormatter.formatTime for both clock views below.
                final int utcOffset = getUtcOffsetMillis(address, entity);
                // Use the timezone from the weather payload if available.
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, entity.getTimezone()));

                // Show the current conditions.
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.translateSummary(entity.getCurrently().getSummary(),context));
                // Humidity is treated as a fraction, scaled and rounded, e.g. 0.63 is shown as
                // 63%.
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(entity.getCurrently().getHumidity() * 100.0)) + "%");
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexLevel(context,entity.getCurrently().getUvIndex()));

                // Set conditions Icon
                views.setImageViewResource(R.id.iv_summary, getConditionIcon(entity.getCurrently().getSummary(),entity.getCurrently().getIcon()));

                // Set moon phases Icon
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())));

                // Any unit other than "C" takes the second branch, which shows the stored values
                // only rounded, with no conversion.
                if(temperatureUnit.equals("C")) {
                    // Display temperature
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(entity.getCurrently().getTemperature())))));
                    // Today's high and low come from the first daily entry, so the daily list
                    // needs at least one entry; each value is rounded to a whole degree before
                    // conversion and rounded again after, e.g. a max of 71.6 is converted from 72.
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMax())))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(Math.round(entity.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    // Display temperature
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(entity.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(entity.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // Any timeFormat other than "12h" uses the 24-hour pattern; the 12-hour mode puts
                // the AM/PM marker in its own view, while the 24-hour mode blanks that view.
                if(timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.formatTime(utcOffset,"a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatTime(utcOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                // Builds text of the form "(type name) 50%": the precipitation type name in
                // parentheses, then the probability as a whole percent.
                StringBuilder rainProbabilityLeadingTextBuilder = new StringBuilder();
                rainProbabilityLeadingTextBuilder.append("(").append(WeatherFormatter.getPrecipTypeName(context,entity.getCurrently().getPrecipType())).append(")");
                try {
                    rainProbabilityLeadingTextBuilder.append(" ");
                    // A null probability counts as "0"; otherwise the string is parsed as a
                    // fraction and multiplied by 100, and the int cast truncates, e.g. "0.256"
                    // gives 25.
                    String precipProbability = entity.getCurrently().getPrecipProbability() == null? "0" : entity.getCurrently().getPrecipProbability();
                    Float probability = Float.parseFloat(precipProbability);
                    int percent = (int)(probability*100);
                    rainProbabilityLeadingTextBuilder.append(percent);
                } catch (NumberFormatException ex){
                    // An unparsable probability shows 0, and the space appended before the parse
                    // is kept, so the text still reads "(type name) 0%".
                    rainProbabilityLeadingTextBuilder.append("0");
                }
                rainProbabilityLeadingTextBuilder.append("%");
                views.setTextViewText(R.id.tv_rain_probability, rainProbabilityLeadingTextBuilder.toString());
                views.setTextViewText(R.id.tv_wind, formatWindSpeed(context, entity.getCurrently().getWindSpeed()));

                // Called only when data was found; the no-data branch below decides on a refresh
                // by itself.
                refreshIfStale(context,address,entity);
            } else {
                // Check if this widget is allowed to refresh...
                if(WidgetHelper.isUpdateDue(addressId) && UtilsLib.isNetworkConnect(context))
                {
                    // Refresh weather data for the widget.
                    requestWidgetRefresh(context, address);
                    // Display a loading screen instead of an error screen.
                    updatingData = true;
                }

                // Show placeholder values until data arrives.
                views.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(),"EEEE, MMMM dd"));
                // Each data view bound in the data branch gets "--", the icon falls back to a
                // fixed cloudy drawable, and the date and clock use the device's current time
                // through UtilsLib instead of an address offset.
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");

                // Set conditions Icon
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                // Set Time
                if(timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(),"a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(),"HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // Of the three transparent providers, only this one binds list adapters and then
            // signals that this widget's list data changed.
            bindListAdapters(context, views, appWidgetId);

            WeatherFormatter.notifyWidgetListChanged(context,appWidgetId);
            updateRefreshState(context, appWidgetId);

            // Show the loading screen when the widget is waiting for updated data.
            if(updatingData) {
                // updatingData is true only when nothing was cached, an update was due and the
                // network was connected; the static refresh icon is then hidden and the animated
                // one shown.
                views.setViewVisibility(R.id.iv_refresh_widget,View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation,View.VISIBLE);
            }

            // Click intents are bound with the chosen address, so this runs only in the branch
            // where an address exists.
            bindClickIntents(context, views, appWidgetId, address);
        }

        // Pushes whichever views object remains, the filled layout or the empty-state view, as
        // this widget's new content.
        appWidgetManager.updateAppWidget(appWidgetId,views);
    }

}
