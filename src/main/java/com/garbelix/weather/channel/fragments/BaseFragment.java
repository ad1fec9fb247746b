/*
 * Base for the app's fragments. It keeps the host context from onAttach and offers empty callbacks
 * for network results and for unit and format changes. A subclass overrides only the callbacks it
 * handles, and calling any of the others on it does nothing.
 */
package com.garbelix.weather.channel.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.VolleyError;
import com.garbelix.weather.channel.MainActivity;
import com.garbelix.weather.channel.network.RequestType;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.utility.UtilsLib;

import java.util.TimeZone;

public abstract class BaseFragment extends Fragment {

    protected Context context;
    /**
     * Set to the device's default zone ID when the fragment object is constructed; nothing in this
     * class updates it later.
     */
    protected String zoneId = TimeZone.getDefault().getID();
    protected MainActivity backgroundHost;
    protected MainActivity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both host fields refer to the same activity, and both stay null when the host is not a
        // MainActivity.
        if (context instanceof MainActivity) {
            backgroundHost = (MainActivity) context;
            hostActivity = (MainActivity) context;
        }
    }

    public void onRequestSuccess(RequestType type, String response, String extra) {
    }

    public void onRequestError(RequestType type, int errorCode, String message) {
    }

    public void onNetworkError(VolleyError error) {
    }

    /**
     * Relies on context from onAttach, so the field is still null until the fragment is attached.
     */
    public void showError(String message) {
        UtilsLib.showToast(context, message);
    }

    public boolean isFahrenheit() {
        return WeatherFormatter.isFahrenheit(context);
    }

    public boolean is12HourFormat() {
        return WeatherFormatter.is12HourFormat(context);
    }

    public void onTemperatureUnitChanged() {
    }

    public void onWindUnitChanged() {
    }

    public void onTimeFormatChanged() {
    }

    public void onTimeZoneChanged() {
    }

    public void onPrecipUnitChanged() {
    }

    public void onPressureUnitChanged() {
    }
}
