/*
 * Builds the fixed list of eleven radar overlay options used when the web radar types are not
 * selected. Each entry pairs a localized label with an overlay key taken from an enum constant's
 * name, plus an inactive and an active icon. A new list is built on every call, and its order
 * follows the order of the add calls.
 */
package com.garbelix.weather.channel.util.radar;

import android.content.Context;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class DefaultRadarTypes {
    /**
     * The enum does not override toString, so each key is the constant's name, e.g.
     * PRECIPITATION_RATE gives "PRECIPITATION_RATE".
     */
    enum RadarOverlay {
        TEMPERATURE, APPARENT_TEMPERATURE, RADAR, PRECIPITATION_RATE, WIND_SPEED, WIND_GUST, DEW_POINT, UV_INDEX, SEA_LEVEL_PRESSURE, OZONE, EMOJI
    }
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> data = new ArrayList<>();
        // The arguments are the label, the overlay key, the drawable id, and the drawable id of
        // its _active variant.
        data.add(new RadarType(context.getString(R.string.lbl_temperature), RadarOverlay.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        data.add(new RadarType(context.getString(R.string.lbl_fell_live), RadarOverlay.APPARENT_TEMPERATURE.toString(), R.drawable.ic_fell_like, R.drawable.ic_fell_like_active));
        data.add(new RadarType(context.getString(R.string.lbl_radar), RadarOverlay.RADAR.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        // This entry reuses the rain icons of the RADAR entry, so the two differ only in label and
        // key.
        data.add(new RadarType(context.getString(R.string.lbl_forecast), RadarOverlay.PRECIPITATION_RATE.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        data.add(new RadarType(context.getString(R.string.lbl_wind_speed), RadarOverlay.WIND_SPEED.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        data.add(new RadarType(context.getString(R.string.lbl_wind_gust), RadarOverlay.WIND_GUST.toString(), R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));
        data.add(new RadarType(context.getString(R.string.lbl_dew_point), RadarOverlay.DEW_POINT.toString(), R.drawable.ic_swell, R.drawable.ic_swell_active));
        data.add(new RadarType(context.getString(R.string.lbl_index_uv), RadarOverlay.UV_INDEX.toString(), R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));
        data.add(new RadarType(context.getString(R.string.lbl_msl_pressure), RadarOverlay.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        // The regex "\\:" matches a literal colon, so every colon is removed from the label; a
        // label "Ozone:" becomes "Ozone".
        data.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:", ""), RadarOverlay.OZONE.toString(), R.drawable.ic_ozone, R.drawable.ic_ozone_active));
        data.add(new RadarType(context.getString(R.string.lbl_emoji), RadarOverlay.EMOJI.toString(), R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));
        return data;
    }

}
