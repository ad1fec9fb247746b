/*
 * Settings dialog built entirely in code as five radio groups: temperature, wind speed, pressure,
 * precipitation and time format. Each group is preselected from stored preferences. Checking an
 * option saves it at once, refreshes the matching radar overlay when the host is RadarActivity,
 * then runs onUnitChanged. onUnitChanged calls a BaseFragment hook across every added fragment
 * tree, updates widgets, and restarts the ongoing notification if it is enabled. Button order
 * follows list order, so a checked index maps straight to an enum ordinal or a boolean.
 */
package com.garbelix.weather.channel.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.activities.radar.RadarActivity;
import com.garbelix.weather.channel.database.PreferenceHelper;
import com.garbelix.weather.channel.models.Precipitation;
import com.garbelix.weather.channel.models.Pressure;
import com.garbelix.weather.channel.models.WindSpeed;
import com.garbelix.weather.channel.util.NotificationScheduler;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnitSettingsDialog extends DialogFragment {

    /**
     * Lets each setter name the BaseFragment callback to run, such as
     * BaseFragment::onWindUnitChanged, while onUnitChanged stays shared.
     */
    private interface UnitHook {
        void onChanged(BaseFragment fragment);
    }

    /**
     * Receives the checked button's position within its group, not its view id.
     */
    private interface UnitListener {
        void onSelected(int index);
    }

    public static UnitSettingsDialog newInstance() {
        return new UnitSettingsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = UtilsLib.convertDPtoPixel(context, 20);
        content.setPadding(padding, padding, padding, 0);
        // Index 0 is Fahrenheit and 1 is Celsius, the same mapping setTemperatureUnit reads back.
        addGroup(content, getString(R.string.lbl_temperature), Arrays.asList("\u00b0F", "\u00b0C"),
                WeatherFormatter.isFahrenheit(context) ? 0 : 1, this::setTemperatureUnit);
        // The stored string is a constant name. valueOf throws IllegalArgumentException for an
        // unknown one, and the ordinal selects the button because getList follows declaration
        // order.
        addGroup(content, getString(R.string.lbl_wind_speed), WindSpeed.getList(context),
                WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())).ordinal(), this::setWindUnit);
        addGroup(content, getString(R.string.lbl_pressure), names(Pressure.values()),
                Pressure.valueOf(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString())).ordinal(), this::setPressureUnit);
        addGroup(content, "Precipitation", names(Precipitation.values()),
                Precipitation.valueOf(SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())).ordinal(), this::setPrecipUnit);
        addGroup(content, "Time format", Arrays.asList("12h", "24h"),
                WeatherFormatter.is12HourFormat(context) ? 0 : 1, this::setTimeFormat);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        // Done has no listener because every choice is already saved when checked; the button only
        // closes the dialog.
        return new AlertDialog.Builder(context).setView(scrollView).setPositiveButton(R.string.Done, null).create();
    }

    private void addGroup(LinearLayout content, String title, List<String> labels, int checked, UnitListener listener) {
        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        content.addView(titleView);
        RadioGroup group = new RadioGroup(getActivity());
        // Groups of three or more options stack vertically; two options sit side by side.
        group.setOrientation(labels.size() > 2 ? RadioGroup.VERTICAL : RadioGroup.HORIZONTAL);
        for (String label : labels) {
            RadioButton button = new RadioButton(getActivity());
            button.setText(label);
            group.addView(button);
        }
        ((RadioButton) group.getChildAt(checked)).setChecked(true);
        // Buttons get generated ids, so the id is mapped back to a child position that lines up
        // with the labels list.
        group.setOnCheckedChangeListener((radioGroup, id) -> listener.onSelected(radioGroup.indexOfChild(radioGroup.findViewById(id))));
        content.addView(group);
    }

    /**
     * Uses each constant's toString, which for these enums is its declared name, the same text
     * that is stored in preferences.
     */
    private static List<String> names(Enum<?>[] values) {
        List<String> names = new ArrayList<>();
        for (Enum<?> value : values) {
            names.add(value.toString());
        }
        return names;
    }

    /**
     * Returns null for any other host activity, so the overlay refreshes are skipped.
     */
    private RadarActivity radarActivity() {
        return getActivity() instanceof RadarActivity ? (RadarActivity) getActivity() : null;
    }

    private void setTemperatureUnit(int index) {
        // Stored as the text "true" or "false", not as a boolean.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(index == 0), getActivity());
        if (radarActivity() != null) radarActivity().refreshTemperatureOverlay();
        onUnitChanged(BaseFragment::onTemperatureUnitChanged);
    }

    private void setWindUnit(int index) {
        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", WindSpeed.values()[index].toString());
        if (radarActivity() != null) radarActivity().refreshWindOverlay();
        onUnitChanged(BaseFragment::onWindUnitChanged);
    }

    private void setPressureUnit(int index) {
        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", Pressure.values()[index].toString());
        if (radarActivity() != null) radarActivity().refreshPressureOverlay();
        onUnitChanged(BaseFragment::onPressureUnitChanged);
    }

    private void setPrecipUnit(int index) {
        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", Precipitation.values()[index].toString());
        if (radarActivity() != null) radarActivity().refreshRainSnowOverlay();
        onUnitChanged(BaseFragment::onPrecipUnitChanged);
    }

    private void setTimeFormat(int index) {
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(index == 0), getActivity());
        onUnitChanged(BaseFragment::onTimeFormatChanged);
    }

    // Open screens redraw, then widgets and the ongoing notification
    private void onUnitChanged(UnitHook hook) {
        // Starts from the activity's top-level fragments; notifyFragments recurses into child
        // managers on its own.
        notifyFragments(getActivity().getSupportFragmentManager().getFragments(), hook);
        WeatherFormatter.updateWidgets(getActivity());
        // Restarted only when enabled, so a disabled notification is not brought back.
        if (WeatherFormatter.isOngoingNotificationEnabled(getActivity())) {
            NotificationScheduler.startOngoingNotification(getActivity());
        }
    }

    private static void notifyFragments(List<Fragment> fragments, UnitHook hook) {
        for (Fragment fragment : fragments) {
            // A fragment that is not added is skipped together with its whole child tree.
            if (!fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof BaseFragment) {
                // A failure in one fragment is logged and does not stop the others from being
                // notified.
                try {
                    hook.onChanged((BaseFragment) fragment);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
            // Recursion runs for every added fragment, BaseFragment or not, so nested
            // BaseFragments are still reached.
            notifyFragments(fragment.getChildFragmentManager().getFragments(), hook);
        }
    }
}
