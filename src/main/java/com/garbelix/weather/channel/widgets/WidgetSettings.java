/*
 * Static setter and getter pairs store and read widget preferences through the SharedPreference
 * helper, each pair sharing one literal key, so a value saved by a setter is what its getter
 * returns.
 */
package com.garbelix.weather.channel.widgets;

import android.content.Context;

import com.utility.SharedPreference;

public class WidgetSettings {
    public static void setWidgetOpacity(Context context, float opacity) {
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", opacity);
    }

    public static float getWidgetOpacity(Context context) {
        // Returns 0.05 until an opacity has been saved under this key.
        return SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05F);
    }

    public static void setShowSettingOnWidget(Context context, boolean value) {
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", value);
    }

    public static boolean isShowSettingOnWidget(Context context) {
        // The settings entry defaults to shown, while both click options below default to off.
        return SharedPreference.getBoolean(context, "SHOW_SETTING_ON_WIDGET", true);
    }

    public static void setOpenCalendarOnDateClick(Context context, boolean value) {
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", value);
    }

    public static boolean isOpenCalendarOnDateClick(Context context) {
        // Changing this key in only the setter or the getter would make the getter keep returning
        // false.
        return SharedPreference.getBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmOnTimeClick(Context context, boolean value) {
        SharedPreference.setBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", value);
    }

    public static boolean isOpenAlarmOnTimeClick(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }
}
