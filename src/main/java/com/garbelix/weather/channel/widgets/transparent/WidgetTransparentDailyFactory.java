/*
 * Renders one widget's daily forecast list as a RemoteViewsFactory. loadItems finds the widget's
 * address from its stored position and reads cached weather for it. It then copies one page of
 * daily entries into dayItems, or six null placeholders when the address or the weather is
 * missing. getViewAt turns each entry into a row with weekday, icon and rounded high and low,
 * converting to Celsius when the unit is "C". onDataSetChanged re-reads the unit, moves forward
 * one page if this widget id is queued in WidgetHelper.dailyNextPageWidgetIds, and reloads.
 */
package com.garbelix.weather.channel.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.widgets.WidgetAddressManager;
import com.garbelix.weather.channel.widgets.WidgetHelper;
import com.garbelix.weather.channel.widgets.hourly.HourlyItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WidgetTransparentDailyFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    /**
     * Rebuilt on every loadItems call; getViewAt reads it by row position, so a position past its
     * size keeps the layout's default content.
     */
    private volatile List<HourlyItem> dayItems = new ArrayList<>();
    private volatile int appWidgetId;
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Holds the device zone until loadItems copies the weather data's zone; used to format each
     * row's weekday.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String temperatureUnit = "C";

    private WidgetAddressManager addressLoader;
    private RemoteViews loadingView;

    /**
     * Index of the five-day page on show; onDataSetChanged increments it, and loadItems resets it
     * to 0 when it runs past the data or when no data is found.
     */
    private int pageIndex = 0;

    public WidgetTransparentDailyFactory(Context ctx, Intent intent) {
        this.context = ctx;
        // Falls back to INVALID_APPWIDGET_ID when the intent has no widget id extra.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        this.addressId = WidgetHelper.getWidgetAddressId(context, appWidgetId);
        this.temperatureUnit = WeatherFormatter.isFahrenheit(ctx) ? "F" : "C";
        addressLoader = new WidgetAddressManager();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadItems();
    }

    @Override
    public void onDataSetChanged() {
        temperatureUnit = WeatherFormatter.isFahrenheit(context) ? "F" : "C";
        // Removing the id consumes the queued request, so each queued page turn moves pageIndex
        // forward by one only.
        if (WidgetHelper.dailyNextPageWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.dailyNextPageWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex++;
        }
        loadItems();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Fixed at five rows even though loadItems can supply six entries, so positions 0 to 4 are
        // the ones asked for.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        loadingView = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        // When there are fewer items than rows, the row is returned with the layout's default
        // content.
        if (position <= (dayItems.size() - 1)) {
            HourlyItem dayItem = dayItems.get(position);
            if (dayItem != null) {
            	loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherFormatter.formatTime(dayItem.time, timeZoneId, "EEE"));
            	loadingView.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(dayItem.icon));
            	if (temperatureUnit.equals("C")) {
                    // Stored temperatures are treated as Fahrenheit and are converted before
                    // rounding; the other branch rounds them as they are.
                    loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dayItem.temperatureMax))));
                    loadingView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(dayItem.temperatureMin))));
                } else {
                	loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(dayItem.temperatureMax)));
                	loadingView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(dayItem.temperatureMin)));
                }
            } else {
            	loadingView.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
            	loadingView.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
            	loadingView.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            	loadingView.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // Each row's fill-in extras carry the address name and id, and they are merged into the
        // click template for the row container.
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressId);
        loadingView.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
        return loadingView;

    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns the last row built, or null before getViewAt has run, in which case the host
        // shows its default loading view.
        return loadingView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which is what hasStableIds reports.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private HourlyItem toHourlyItem(DataDay dataDay) {
        HourlyItem dayItem = new HourlyItem();
        dayItem.icon = dataDay.getIcon();
        // Data times are in seconds; multiplying by 1000L gives milliseconds in long arithmetic
        // for formatTime.
        dayItem.time = dataDay.getTime() * 1000L;
        dayItem.temperatureMin = dataDay.getTemperatureMin();
        dayItem.temperatureMax = dataDay.getTemperatureMax();

        return dayItem;
    }

    private void loadItems() {
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address selectedAddress = addressLoader.chooseAddress(context, position, appWidgetId);
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(selectedAddress));
        // Cleared before the rebuild, so rows from the previous page never remain after a lookup
        // finds no data.
        dayItems.clear();
        List<HourlyItem> days = new ArrayList<>();
        if (weatherEntity != null && selectedAddress != null) {
            timeZoneId = weatherEntity.getTimezone();
            addressName = selectedAddress.getFormatted_address();
            // Pages of five days; wrap to the first page once past the end
            if ((pageIndex - 1) * 5 >= weatherEntity.getDaily().getData().size() || pageIndex * 5 >= weatherEntity.getDaily().getData().size()) {
                pageIndex = 0;
            }
            // Example with 8 daily entries: page 0 gives i=0 and lastIndex=5, and the loop adds
            // indices 0 to 5. Page 1 gives i=5 and lastIndex=10, so i shifts back by 10-8=2 to 3
            // and the loop adds 3 to 7, keeping the last page full. Page 2 fails the check above
            // and wraps to 0.
            int i = pageIndex * 5;
            int lastIndex = (i + 5);
            if (lastIndex >= weatherEntity.getDaily().getData().size()) {
                i = i - (lastIndex - weatherEntity.getDaily().getData().size());
            }
            // The inclusive bound allows up to six entries; the size check skips indices past the
            // end of the data.
            for (; i <= lastIndex; i++) {
                if (i < weatherEntity.getDaily().getData().size()) {
                    HourlyItem dayItem = toHourlyItem(weatherEntity.getDaily().getData().get(i));
                    days.add(dayItem);
                }
            }
        } else {
            // Without data, paging restarts and six nulls make getViewAt draw "--" in every row.
            pageIndex = 0;
            for (int i = 0; i <= 5; i++) {
                days.add(null);
            }
        }
        dayItems.addAll(days);
    }
}
