/*
 * Picks which saved address a home-screen widget shows, and moves that choice forward or backward
 * through the app's address list. The list is read from ApplicationModules on every call. The
 * chosen address id and index are stored per widget id through WidgetHelper.saveWidgetAddress, so
 * no state is held in this object. The next and previous methods save the new index first and then
 * broadcast an update. The provider's updateWidget then reads that index back and passes it to
 * chooseAddress.
 */
package com.garbelix.weather.channel.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garbelix.weather.channel.database.ApplicationModules;
import com.garbelix.weather.channel.models.location.Address;
import com.garbelix.weather.channel.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressManager {

    public WeatherEntity getWeatherForAddress(Context context, Address address) {
        // Weather is cached by address id, not by the Address object; the providers check the
        // result for null and show placeholders in that case.
        String addressId = ApplicationModules.getAddressId(address);
        return ApplicationModules.getInstance().getWeatherData(context, addressId);
    }

    public Address chooseAddress(Context context, int position, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            // Clamps out-of-range positions: the -1 that getWidgetAddressPosition returns for a
            // widget with no entry becomes 0, and a stored 5 with two addresses becomes 1.
            if (position < 0) position = 0;
            if (position >= addresses.size())
                position = addresses.size() - 1;
            final Address address = addresses.get(position);
            // The clamped index is written back, so the next read finds a valid position.
            WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), position);
            return address;
        } else {
            // With no addresses the widget's entry is reset to an empty id and index 0, and null
            // is returned; the providers turn that into the empty view.
            WidgetHelper.saveWidgetAddress(context, appWidgetId, "", 0);
            return null;
        }
    }

    public void showNextAddress(Context context, int appWidgetId, Class widgetClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int address_position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + address_position);
        if (!addresses.isEmpty()) {
            // Wraps around: with three addresses, index 2 goes to 0 and index 0 goes to 1; a
            // missing entry (-1) increments to 0.
            if (address_position >= addresses.size() - 1) {
                WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addresses.get(0)), 0);
            } else {
                address_position++;
                WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addresses.get(address_position)), address_position);
            }
        }
        // The broadcast runs even when the list is empty and nothing was saved, so the widget
        // still redraws.
        sendWidgetUpdate(context, widgetClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
    }

    public void showPreviousAddress(Context context, int appWidgetId, Class widgetClass) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int address_position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + address_position);
        if (!addresses.isEmpty()) {
            // Also wraps when the stored index is out of range: with three addresses, index 0 or
            // -1 goes to 2 and index 1 goes to 0.
            if (address_position <= 0 || address_position > addresses.size() - 1) {
                WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addresses.get(addresses.size() - 1)), addresses.size() - 1);
            } else {
                address_position--;
                WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addresses.get(address_position)), address_position);
            }
        }
        sendWidgetUpdate(context, widgetClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
    }

    public void sendWidgetUpdate(Context context, Class widgetClass) {
        Intent updateBroadcast = new Intent(context, widgetClass);
        updateBroadcast.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Every placed instance of this provider class is updated, not only the one that was
        // navigated; when none are placed, nothing is sent.
        int[] idsArray = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, widgetClass));
        if (idsArray != null && idsArray.length > 0) {
            updateBroadcast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, idsArray);
            context.sendBroadcast(updateBroadcast);
        }
    }
}
