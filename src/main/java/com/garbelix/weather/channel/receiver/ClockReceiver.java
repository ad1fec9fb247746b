/*
 * Handles broadcasts: the REFRESH_ONGOING_NOTIFICATION action restarts the ongoing notification.
 * Every other action, a null one included, refreshes the widgets.
 */
package com.garbelix.weather.channel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbelix.weather.channel.util.NotificationScheduler;
import com.garbelix.weather.channel.util.WeatherFormatter;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("REFRESH_ONGOING_NOTIFICATION".equals(intent.getAction())) {
            NotificationScheduler.startOngoingNotification(context);
        } else {
            WeatherFormatter.updateWidgets(context);
        }
    }
}
