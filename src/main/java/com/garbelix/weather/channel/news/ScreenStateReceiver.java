/*
 * Shows a weather-news dialog for the first saved address when the screen turns on, and closes it
 * when the screen turns off or the user dismisses it. The open dialog is kept in a field between
 * broadcasts, so both events must reach the same receiver instance.
 */
package com.garbelix.weather.channel.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.WeatherEntity;

import java.util.List;

public class ScreenStateReceiver extends BroadcastReceiver {

    private WeatherNewsDialog weatherNewsDialog;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            dismissWeatherNews();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && WeatherNewsHelper.shouldShowWeatherNews(context)) {
            List<Address> addresses = ApplicationModules.getAddressList(context);
            if (addresses.isEmpty()) {
                return;
            }
            // Only cached weather is read here and nothing is fetched, so no dialog appears when
            // nothing is cached for that address.
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(addresses.get(0)));
            if (weatherEntity != null) {
                weatherNewsDialog = new WeatherNewsDialog();
                // Dismissing the dialog runs the same cleanup as screen-off, which clears the
                // field.
                weatherNewsDialog.show(context, addresses.get(0), weatherEntity, dialog -> dismissWeatherNews());
            }
        }
    }

    private void dismissWeatherNews() {
        if (weatherNewsDialog != null) {
            weatherNewsDialog.dismiss();
            weatherNewsDialog.unbindViews();
            // The field is cleared after dismiss and unbind, so a later screen-off finds null and
            // does not repeat them.
            weatherNewsDialog = null;
        }
    }
}
