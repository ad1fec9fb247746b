/*
 * Supplies the rows of an hourly-forecast app widget list, up to five hours at a time. Each intent
 * gets its own factory, which reads the widget id and then uses loadItems to pick that widget's
 * address and load its stored forecast into HourlyItem objects. onDataSetChanged moves to the next
 * page only when WidgetHelper.hourlyNextPageWidgetIds holds this widget's id, and loadItems
 * returns to the first page once the pages run out. getViewAt formats each item in the forecast's
 * own time zone and in the chosen temperature unit.
 */
package com.garbelix.weather.channel.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.DataHour;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.garbelix.weather.channel.widgets.WidgetAddressManager;
import com.garbelix.weather.channel.widgets.WidgetHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyFactory(this, intent);
    }

    static class HourlyFactory implements RemoteViewsFactory {

        private Context context;
        private List<HourlyItem> hourlyItems = new ArrayList<>();
        private int appWidgetId;
        private String addressId = "";
        /**
         * The device zone is used until a loaded forecast supplies its own, and getViewAt formats
         * every hour with this field.
         */
        private String timeZoneId = TimeZone.getDefault().getID();
        private WidgetAddressManager addressLoader = new WidgetAddressManager();
        /**
         * The page of five hours now shown. Only onDataSetChanged raises it, and loadItems sets it
         * back to 0 when it points past the data.
         */
        private int pageIndex = 0;

        HourlyFactory(Context context, Intent intent) {
            this.context = context;
            // When the extra is absent this becomes INVALID_APPWIDGET_ID, and loadItems still runs
            // with that id.
            this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
            loadItems();
        }

        @Override
        public void onDataSetChanged() {
            // remove returns true only if the id was present, so one request advances exactly one
            // page. A plain refresh with no request stays on the same page.
            if (WidgetHelper.hourlyNextPageWidgetIds.remove(String.valueOf(appWidgetId))) {
                pageIndex++;
            }
            loadItems();
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return hourlyItems.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);
            HourlyItem item = hourlyItems.get(position);
            // A 12-hour setting gives labels like "03:00 PM"; otherwise they look like "15:00".
            String pattern = WeatherFormatter.is12HourFormat(context) ? "hh:mm a" : "HH:mm";
            views.setTextViewText(R.id.tv_hour_item_widget_hourly, WeatherFormatter.formatTime(item.time, timeZoneId, pattern));
            views.setImageViewResource(R.id.iv_icon_item_widget_hourly, WeatherFormatter.getWeatherIcon(item.icon));
            // Stored values count as Fahrenheit and are shown as they are for that unit; for any
            // other unit they go through fahrenheitToCelsius. Math.round then gives whole degrees,
            // so 20.6 is shown as "21°".
            double temperature = WeatherFormatter.isFahrenheit(context) ? item.temperatureMax : WeatherFormatter.fahrenheitToCelsius(item.temperatureMax);
            views.setTextViewText(R.id.tv_temp_item_widget_hourly, Math.round(temperature) + "°");
            Intent intent = new Intent();
            intent.putExtra("ADDRESS_ID", addressId);
            // The fill-in extras merge into the click template of the widget list, so any row
            // opens with the current address id.
            views.setOnClickFillInIntent(R.id.ll_item_widget_hourly_list, intent);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the widget host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids and are reported stable, even though a page change puts
            // different hours at the same positions.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Rebuilds hourlyItems for the current page. It also updates addressId and timeZoneId,
         * which getViewAt reads.
         */
        private void loadItems() {
            int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
            Address address = addressLoader.chooseAddress(context, position, appWidgetId);
            // The list is cleared before the null checks, so a missing address or forecast leaves
            // the widget empty instead of showing stale rows.
            hourlyItems.clear();
            if (address == null) {
                return;
            }
            // addressId is set before the weather check, so the row intent carries the new address
            // even when no forecast is stored.
            addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weatherEntity = addressLoader.getWeatherForAddress(context, address);
            if (weatherEntity == null || weatherEntity.getHourly() == null) {
                return;
            }
            timeZoneId = weatherEntity.getTimezone();
            List<DataHour> hours = new ArrayList<>();
            for (DataHour hour : weatherEntity.getHourly().getData()) {
                // getTime is in seconds and is scaled to milliseconds; 3600000 ms is one hour. An
                // hour stamped 59 minutes ago is kept, and one stamped 61 minutes ago is dropped.
                if (hour.getTime() * 1000L > System.currentTimeMillis() - 3600000L) {
                    hours.add(hour);
                }
            }
            // Pages of five hours; wrap to the first page once past the end
            if (pageIndex * 5 >= hours.size()) {
                // With 12 hours and pageIndex 3, 15 >= 12, so the widget wraps back to page 0.
                pageIndex = 0;
            }
            // The half-open range [pageIndex*5, min(size, pageIndex*5+5)) gives indices 10 and 11
            // for page 2 of 12 hours, so a last page can be short.
            for (int i = pageIndex * 5; i < Math.min(hours.size(), pageIndex * 5 + 5); i++) {
                HourlyItem item = new HourlyItem();
                item.icon = hours.get(i).getIcon();
                // Seconds become milliseconds here because formatTime receives item.time in
                // getViewAt.
                item.time = hours.get(i).getTime() * 1000L;
                // Min and max both take the hourly temperature, and getViewAt reads only
                // temperatureMax.
                item.temperatureMin = hours.get(i).getTemperature();
                item.temperatureMax = hours.get(i).getTemperature();
                hourlyItems.add(item);
            }
        }
    }
}
