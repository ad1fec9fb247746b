/*
 * Keeps widget state in two places. Static in-memory maps record which address each widget shows
 * and when each address was last refreshed. A shared-preference JSON object maps each widget id to
 * its chosen address id and list index. Each JSON method parses the whole stored string, so
 * saveWidgetAddress must read it, replace one entry and write it all back, while the readers fall
 * back to "" or -1 when a widget has no entry. The class also holds the single registered
 * ClockReceiver and a stored large-resolution flag.
 */
package com.garbelix.weather.channel.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garbelix.weather.channel.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetHelper {
    /**
     * Values may be empty strings, which hasWidgetAddress treats the same as a missing entry.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();

    private static Map<String, Long> lastUpdateTimes = new HashMap<>();
    public static List<String> hourlyNextPageWidgetIds = new ArrayList<>();
    public static List<String> dailyNextPageWidgetIds = new ArrayList<>();

    // receiver registered by registerClockReceiver, needed to unregister it again
    private static ClockReceiver clockReceiver;

    public static boolean hasWidgetAddress(int appWidgetId) {
        return widgetAddressIds.containsKey(appWidgetId) &&
                !widgetAddressIds.get(appWidgetId).isEmpty();
    }

    public static void removeWidgetByAddress(String addressId) {
        // Only the first widget mapped to addressId is removed; the break ends the loop right
        // after the removal, before the key-set iterator advances over a changed map.
        for (int appWidgetId : widgetAddressIds.keySet()) {
            if (widgetAddressIds.get(appWidgetId).equals(addressId)) {
                widgetAddressIds.remove(appWidgetId);
                break;
            }
        }
    }

    public static void setWidgetAddress(int appWidgetId, String addressId) {
        widgetAddressIds.put(appWidgetId, addressId);
    }

    public static boolean isUpdateDue(String addressId) {
        if (lastUpdateTimes.containsKey(addressId)) {
            long lastUpdated = lastUpdateTimes.get(addressId);
            //two minute check
            return Math.abs(System.currentTimeMillis() - lastUpdated) >= 120000;
        } else {
            // An address never marked, or cleared by clearUpdateTime, is always due.
            return true;
        }
    }

    public static void markUpdated(String addressId) {
        lastUpdateTimes.put(addressId, System.currentTimeMillis());
    }

    public static void clearUpdateTime(String addressId) {
        if (lastUpdateTimes.containsKey(addressId)) {
            lastUpdateTimes.remove(addressId);
        }
    }

    public static void saveWidgetAddress(Context context, int appWidgetId, String address_id, int address_position) {
        try {
            // The stored form is one JSON object keyed by widget id as a string, e.g.
            // {"7":{"address_id":"abc","address_position":2}}.
            String jsons = SharedPreference.getString(context, "com.garbelix.weather.channel.WIDGET_APP_IDS", "");
            JSONObject jWidgets, jWidget;
            if (jsons.isEmpty()) {
                jsons = "{}";
            }
            jWidgets = new JSONObject(jsons);
            jWidget = new JSONObject();
            jWidget.put("address_id", address_id);
            jWidget.put("address_position", address_position);
            // put replaces any earlier entry for this widget and leaves other widgets' entries as
            // they were.
            jWidgets.put(String.valueOf(appWidgetId), jWidget);
            jsons = jWidgets.toString();
            // This is the only write, so any exception before it leaves the stored JSON as it was.
            SharedPreference.setString(context, "com.garbelix.weather.channel.WIDGET_APP_IDS", jsons);
        } catch (Exception e) {
        }
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        try {
            String jsons = SharedPreference.getString(context, "com.garbelix.weather.channel.WIDGET_APP_IDS", "");
            JSONObject jWidgets, jWidget;
            if (jsons.isEmpty()) {
                jsons = "{}";
            }
            jWidgets = new JSONObject(jsons);
            // getJSONObject throws when this widget has no entry, and the catch turns that into
            // the "" returned below.
            jWidget = jWidgets.getJSONObject(String.valueOf(appWidgetId));
            return jWidget.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        try {
            String jsons = SharedPreference.getString(context, "com.garbelix.weather.channel.WIDGET_APP_IDS", "");
            JSONObject jWidgets, jWidget;
            if (jsons.isEmpty()) {
                jsons = "{}";
            }
            jWidgets = new JSONObject(jsons);
            jWidget = jWidgets.getJSONObject(String.valueOf(appWidgetId));
            return jWidget.getInt("address_position");
        } catch (Exception e) {
            // -1 means no stored entry or an unreadable value; chooseAddress clamps it to 0.
            return -1;
        }
    }

    public static void setLargeResolution(Context context, boolean value) {
        SharedPreference.setBoolean(context, "com.garbelix.weather.channelLARGE_RESOLUTION", value);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context, "com.garbelix.weather.channelLARGE_RESOLUTION", false);
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter timeFilter = new IntentFilter();
            // Time ticks arrive once a minute and reach only receivers registered in code like
            // this one, not receivers declared in the manifest.
            timeFilter.addAction(Intent.ACTION_TIME_TICK);
            timeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            ClockReceiver timeReceiver = new ClockReceiver();
            context.registerReceiver(timeReceiver, timeFilter);
            // The field is set only after registration succeeds, so unregisterClockReceiver only
            // removes a receiver that was actually registered.
            clockReceiver = timeReceiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            if (clockReceiver != null) {
                context.unregisterReceiver(clockReceiver);
                // Clearing the field makes repeated calls a no-op.
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
