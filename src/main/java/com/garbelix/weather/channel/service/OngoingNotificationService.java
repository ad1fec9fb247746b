/*
 * Keeps an ongoing notification showing the weather for the first saved address and refreshes it
 * in the background. Work queued through start runs onHandleWork, which calls loadWeather and then
 * holds the job open while the volatile refreshing flag is true. loadWeather shows cached data at
 * once, then either ends after a short delay or starts a network fetch. The fetch's success or
 * error callbacks clear the flag and redraw. updateNotification builds the whole notification from
 * the shared fields weatherEntity, addressName and refreshing, so these must be set before it is
 * called.
 */
package com.garbelix.weather.channel.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.activities.SettingActivity;
import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.Currently;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.network.WeatherFetcher;
import com.garbelix.weather.channel.network.WeatherListener;
import com.garbelix.weather.channel.receiver.ClockReceiver;
import com.garbelix.weather.channel.util.LocaleHelper;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, WeatherListener {

    /**
     * Replaced by the first saved address in loadWeather, and read again in onWeatherSuccess to
     * key the saved weather data.
     */
    private Address address = new Address();
    /**
     * Created with the service, so it is bound to the main looper; posted work runs there, not on
     * the thread running onHandleWork.
     */
    private Handler handler = new Handler();

    /**
     * Set by loadWeather and cleared on the main thread by the callbacks, while onHandleWork polls
     * it on the job thread, hence volatile; while true, updateNotification shows the animation
     * view instead of the refresh button.
     */
    private volatile boolean refreshing = false;
    /**
     * Cached or freshly parsed weather; when null the notification shows "--" and a cloudy icon.
     */
    private WeatherEntity weatherEntity;
    private String addressName;

    public static void start(Context context, Intent intent) {
        // Every call queues one intent under job id 121; onHandleWork ignores the intent's
        // contents.
        enqueueWork(context, OngoingNotificationService.class, 121, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // loadWeather returns soon after posting work to the handler; if it never sets refreshing,
        // such as when no geometry is known, the loop below exits at once and the job ends.
        loadWeather();
        // Keep the work running until the refresh has finished
        while (refreshing) {

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here gives the service's own resources, such as getString for the channel name,
        // the app's chosen locale.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");

    }

    public void loadWeather() {
        try {
            // Reset first so that a null or empty list leaves it null and reaches the cancel
            // branch.
            address = null;
            List<Address> addresses = ApplicationModules.getAddressList(this);
            if (addresses != null) {
                if (!addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            }

            if (address == null) {
                // Uses the same id that updateNotification posts with, so the notification is
                // removed when no address is saved.
                NotificationManagerCompat.from(this).cancel(1122);
                return;
            }

            // Without a geometry or location nothing is drawn or fetched and refreshing stays
            // false.
            if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                addressName = address.getFormatted_address();
                final double lat = address.getGeometry().getLocation().getLat();
                final double lng = address.getGeometry().getLocation().getLng();

                weatherEntity = ApplicationModules.getInstance().getWeatherData(this, ApplicationModules.getAddressId(address));
                // Set before the first redraw so the notification shows the loading animation
                // while data is checked or fetched.
                refreshing = true;
                if (weatherEntity != null) {
                    // Shows cached data immediately; if it was updated less than 15 * 60 * 1000 =
                    // 900000 ms ago (for example 10 minutes), the fetch is skipped, otherwise
                    // control falls through to it.
                    updateNotification();
                    //	USING DATA IN DATABASE FOR REFRESHING NOTIFICATION
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
                        DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(Long.valueOf(weatherEntity.getUpdatedTime()), "dd-MM-yyyy HH:mm:ss"));
                        // stopRefresh runs on the main thread 1500 ms later and clears the flag,
                        // which ends the wait in onHandleWork.
                        handler.postDelayed(this::stopRefresh, 1500);

                        return;
                    }
                } else {
                    updateNotification();
                }
                // The response returns through onWeatherSuccess, onWeatherError or
                // onErrorResponse, and each of these clears refreshing.
                handler.post(() -> this.fetchWeather(lat, lng));

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag lets onHandleWork finish, and the redraw replaces the animation
            // with the refresh button.
            refreshing = false;
            updateNotification(); // stop loading
            stopSelf();
        }
    }

    private void stopRefresh() {
        // Cleared before redrawing so the final notification shows the refresh button, not the
        // animation.
        refreshing = false;
        updateNotification();
        stopSelf();
    }

    private void fetchWeather(double latitude, double longitude) {
        // Passing this as listener routes the NOTIFI_TEMP_WEATHER result back to onWeatherSuccess.
        WeatherFetcher weatherFetcher = new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, this);
        weatherFetcher.getWeatherData(latitude, longitude, -1);
    }

    /**
     * UPDATE WEATHER NOTIFICATION (Android 4.1++)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        // Check preference
        if (!WeatherFormatter.isOngoingNotificationEnabled(this)) {
            NotificationManagerCompat.from(this).cancel(1122); //clean by id
            return;
        }

        // This locale-wrapped context is used only for translating the weather summary text.
        Context context = LocaleHelper.wrap(this);

        Notification.Builder builder = new Notification.Builder(this);
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.layout_custom_notification);

        String currentTime24h = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");

        remoteViews.setTextViewText(R.id.tv_time_system, is12HourFormat() ? UtilsLib.getDateTime(Long.valueOf(System.currentTimeMillis()), "hh:mm a") : currentTime24h);
        remoteViews.setTextViewText(R.id.tv_address_name, addressName);

        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            int temp;
            String summary;
            // The setting is stored as a string; a missing value or anything other than "true"
            // parses as false and selects Celsius.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FAHRENHEIT_TEMPERATURE", this));
            // Negative temperatures are mapped to icon levels above the positive range
            if (isFahrenheit) {
                temp = (int) Math.round(currently.getTemperature());
                summary = temp + "\u00b0F (" + WeatherFormatter.translateSummary(currently.getSummary(), context) + ")";
                // The summary text already holds the signed value, so only the icon level is
                // remapped, for example -5°F becomes level 145 and -130 becomes 270; values below
                // -130 stay negative.
                if (-130 <= temp && temp <= -1) {
                    temp = 140 - temp;
                }
            } else {
                // The model's temperature is converted here, so it is held in Fahrenheit.
                temp = (int) Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()));
                summary = temp + "\u00b0C (" + WeatherFormatter.translateSummary(currently.getSummary(), context) + ")";
                if (-60 <= temp && temp <= -1) {
                    // For example -5°C becomes level 65 and -60 becomes 120.
                    temp = 60 - temp;
                }
            }

            if (isFahrenheit) {
                // The second argument is the drawable level that selects the temperature image.
                builder.setSmallIcon(R.drawable.temp_image_f, temp);
            } else {
                builder.setSmallIcon(R.drawable.temp_image_c, temp);
            }

            // The large icon is chosen from both the summary text and the icon code.
            int iconCurrently = WeatherFormatter.getIconResource(currently.getSummary(), currently.getIcon(), false);

            remoteViews.setTextViewText(R.id.tv_temperature, summary);
            remoteViews.setImageViewResource(R.id.iv_large_weather, iconCurrently);
        } else {
            remoteViews.setTextViewText(R.id.tv_temperature, "--");
            remoteViews.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
            builder.setSmallIcon(R.drawable.ic_cloudy_min);
        }

        //	Mở app khi click vào notification
        Intent openIntent = new Intent(this, SettingActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, android.app.PendingIntent.FLAG_UPDATE_CURRENT, openIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        //	REFRESH NOTIFICATION
        Intent refreshIntent = new Intent(this, ClockReceiver.class);
        // Tapping the refresh view broadcasts this action to ClockReceiver instead of opening an
        // activity.
        refreshIntent.setAction("REFRESH_ONGOING_NOTIFICATION");
        PendingIntent piRefreshNotification = PendingIntent.getBroadcast(this, android.app.PendingIntent.FLAG_UPDATE_CURRENT, refreshIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_notification, piRefreshNotification);

        builder.setAutoCancel(true);
        builder.setContent(remoteViews);
        builder.setOngoing(true);

        // Exactly one of the refresh button and its animation is visible, depending on whether a
        // refresh is running.
        if (refreshing) {
            remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;

        // On Android O and later a notification needs a channel; creating one again with an
        // existing id does not reset its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "weather_ongoing_notification";
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(channelId);
            notificationManager.createNotificationChannel(channel);
        }

        Notification notification = builder.build();
        // Plain assignment replaces any flags the builder set, so only these two flags remain.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT; //Do not clear the notification

        // Reusing id 1122 replaces the previous notification instead of adding another.
        notificationManager.notify(1122, notification);
    }

    public boolean is12HourFormat() {
        // Stored as a string, so a missing value means 24-hour format.
        return Boolean.parseBoolean(PreferenceHelper.getStringSPR("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onWeatherSuccess(RequestType requestType, String response, String extra) {
        // Cleared before the redraw so a successful fetch hides the animation.
        refreshing = false;
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // A failed parse yields null, so the redraw shows "--" and nothing is saved.
            weatherEntity = WeatherFormatter.parseWeatherEntity(response);
            updateNotification();
            if (weatherEntity != null) {
                // This timestamp drives the 15-minute freshness check in loadWeather.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstance().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // After one second on the main thread the flag is cleared, which ends the wait in
        // onHandleWork and redraws the notification without the animation.
        handler.postDelayed(this::resetRefreshing, 1000);
    }


    private void resetRefreshing() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onWeatherError(RequestType requestType, int errorCode, String extra) {
        handler.postDelayed(this::resetRefreshingOnError, 1000);
    }

    private void resetRefreshingOnError() {
        refreshing = false;
        updateNotification();
    }
}
