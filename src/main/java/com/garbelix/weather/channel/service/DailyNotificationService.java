/*
 * Posts one daily forecast notification for the first saved address and then stops the service.
 * onStartCommand fixes the hour and the address, then either uses cached weather updated less than
 * 15 minutes ago or starts a fetch. The fetch callbacks save any parsed result and call
 * showNotification, which ends every path with stopSelf. The address, weather and hour are kept in
 * fields because the callbacks run after onStartCommand returns.
 */
package com.garbelix.weather.channel.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.activities.SettingActivity;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.DataDay;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.network.WeatherFetcher;
import com.garbelix.weather.channel.network.WeatherListener;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.WeatherFormatter;

import java.util.Calendar;
import java.util.List;

public class DailyNotificationService extends Service implements WeatherListener {

    private Address address;
    private WeatherEntity weatherEntity;
    /**
     * Decides which day is shown, either the clock hour at start or a value passed in the intent.
     */
    private int hourOfDay;

    @Override
    protected void attachBaseContext(Context base) {
        // Resources, including the channel name fetched with getString, are resolved through the
        // context that LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (intent != null) {
            // An HOUR_OF_DAY extra overrides the clock hour; a null intent keeps the clock hour.
            hourOfDay = intent.getIntExtra("HOUR_OF_DAY", hourOfDay);
        }
        List<Address> addresses = ApplicationModules.getAddressList(this);
        // A fetch needs coordinates, so the service stops at once when there is no address or the
        // address has no geometry.
        if (addresses.isEmpty() || addresses.get(0).getGeometry() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        address = addresses.get(0);
        weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
        // Fresh means updated within 15 * 60 * 1000 = 900,000 ms. Data saved 10 minutes ago is
        // shown directly, while data from 20 minutes ago triggers a fetch.
        if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
            showNotification();
        } else {
            new WeatherFetcher(RequestType.WEATHER_REQUEST, this).getWeatherData(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), 0L);
        }
        // Not sticky: if the system kills the service, it is not recreated with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onWeatherSuccess(RequestType requestType, String response, String extra) {
        // A parse failure returns null, and the older cached entity, if there is one, is still
        // shown.
        WeatherEntity entity = WeatherFormatter.parseWeatherEntity(response);
        if (entity != null) {
            // The timestamp lets any start within the next 15 minutes skip the network.
            entity.setUpdatedTime(System.currentTimeMillis());
            entity.setAddressFormatted(address.getFormatted_address());
            ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), entity);
            weatherEntity = entity;
        }
        showNotification();
    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String message) {
        // On error the last cached data, if any, is shown; with none, showNotification only stops
        // the service.
        showNotification();
    }

    // The day's forecast: today's until the evening run, then tomorrow's
    private void showNotification() {
        if (weatherEntity != null) {
            List<DataDay> days = weatherEntity.getDaily().getData();
            // Index 1 is used only at 18:00 or later and only when at least two days exist. At
            // hour 20 with a single day, index 0 is shown.
            DataDay day = days.get(hourOfDay >= 18 && days.size() > 1 ? 1 : 0);
            boolean isFahrenheit = WeatherFormatter.isFahrenheit(this);
            // Forecast temperatures are in Fahrenheit and converted only for Celsius users. A
            // minimum of 50.4 becomes 10.22 and rounds to 10.
            long min = Math.round(isFahrenheit ? day.getTemperatureMin() : WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMin()));
            long max = Math.round(isFahrenheit ? day.getTemperatureMax() : WeatherFormatter.fahrenheitToCelsius(day.getTemperatureMax()));
            String text = WeatherFormatter.translateSummary(day.getSummary(), this) + " " + min + "\u00b0 / " + max + (isFahrenheit ? "\u00b0F" : "\u00b0C");

            String channelId = "weather_daily_notification";
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels are required from API 26. Creating a channel whose id
                // already exists does not add a second one.
                manager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.txt_notification), NotificationManager.IMPORTANCE_DEFAULT));
            }
            Intent intent = new Intent(this, SettingActivity.class);
            // A service has no task of its own, so NEW_TASK is needed to start the activity;
            // CLEAR_TOP reuses an existing SettingActivity in that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(WeatherFormatter.getWeatherIcon(day.getIcon()))
                    .setContentTitle(address.getFormatted_address() + " - " + WeatherFormatter.formatDate(day.getTime(), weatherEntity.getTimezone(), this))
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setContentIntent(PendingIntent.getActivity(this, 1123, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
            // The fixed id means each run replaces the previous daily notification instead of
            // adding another.
            manager.notify(1123, builder.build());
        }
        // Runs on every path, including when no weather is available, so the service never stays
        // alive after one attempt.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }
}
