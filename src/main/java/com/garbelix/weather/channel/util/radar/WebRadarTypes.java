/*
 * Links the radar overlay choices to a web map shown in a WebView. Overlays are identified by
 * OverlayType names, toWebLayerName turns them into the page's layer names, and getMetricUnit
 * picks a display unit from the user's unit preferences. setOverlayLayer switches the page's layer
 * through a javascript: URL and then calls setOverlayMetric, which sends the matching unit.
 * getRadarTypes and getOverlayLabel give the same localized labels.
 */
package com.garbelix.weather.channel.util.radar;

import android.content.Context;
import android.webkit.WebView;

import com.garbelix.weather.channel.R;
import com.garbelix.weather.channel.models.Precipitation;
import com.garbelix.weather.channel.models.Pressure;
import com.garbelix.weather.channel.models.WindSpeed;
import com.garbelix.weather.channel.models.radar.RadarType;
import com.garbelix.weather.channel.util.WeatherFormatter;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class WebRadarTypes {
    /**
     * Overlay keys are the constant names, for example "RAIN_SNOW", and every lookup here compares
     * against toString of these constants.
     */
    public enum OverlayType {
        WIND, RAIN_SNOW, TEMPERATURE, CLOUDS, HUMIDITY, PRESSURE, WAVES, CURRENTS
    }

    /**
     * Holds the name string "WIND", not the enum value.
     */
    public static String defaultOverlay = OverlayType.WIND.toString();

    /**
     * Null gives "" and any unrecognised name gives "temp". Only WIND is matched case-sensitively,
     * so a lower-case "wind" maps to "temp", while the other names are compared ignoring case.
     * Example: "HUMIDITY" becomes "rh".
     */
    public static String toWebLayerName(String overlay) {
        if (overlay == null) {
            return "";
        }
        if (overlay.equals(OverlayType.WIND.toString())) {
            return "wind";
        }
        if (overlay.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            return "rain";
        }
        if (overlay.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            return "temp";
        }
        if (overlay.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            return "clouds";
        }
        if (overlay.equalsIgnoreCase(OverlayType.HUMIDITY.toString())) {
            return "rh";
        }
        if (overlay.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            return "pressure";
        }
        if (overlay.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            return "waves";
        }
        if (overlay.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            return "currents";
        }
        return "temp";
    }

    /**
     * Returns the unit to pass to the page, or "" when there is none, and "" makes
     * setOverlayMetric send nothing. Humidity has no branch, so it always gets "". Unset
     * preferences fall back to their defaults and yield km/h, mmHg or mm.
     */
    private static String getMetricUnit(Context context, String overlay) {
        if (context == null || overlay == null) {
            return "";
        }
        if (overlay.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            if (WeatherFormatter.isFahrenheit(context)) {
                return "°F";
            }
            return "°C";
        }

        // Currents share the wind-speed setting. Mph gives "mph", Ms gives "m/s", and anything
        // else, including the Kmh default, gives "km/h".
        if (overlay.equalsIgnoreCase(OverlayType.WIND.toString()) || overlay.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "mph";
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Ms.toString())) {
                return "m/s";
            }
            return "km/h";
        }
        // The inHg, mmHg and mbar settings give their own names. Any other stored value falls
        // through to "hPa".
        if (overlay.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.inHg.toString())) {
                return "inHg";
            }else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mmHg.toString())) {
                return "mmHg";
            }else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mbar.toString())) {
                return "mbar";
            }
            return "hPa";
        }
        // Clouds read the precipitation unit preference and give "in" or "mm".
        if (overlay.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            }
            return "mm";
        }
        if (overlay.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            }
            return "mm";
        }
        // Wave height follows the wind-speed setting: only Mph selects "ft", and every other value
        // selects "m".
        if (overlay.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "ft";
            }
            return "m";
        }
        return "";
    }

    /**
     * Builds one RadarType per overlay in enum order, each with a localized label, the overlay
     * key, and a normal and an active icon. Colons are stripped from the wind and humidity
     * strings, as getOverlayLabel does, so both give the same text.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> data = new ArrayList<>();
        data.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), OverlayType.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        data.add(new RadarType(context.getString(R.string.lbl_rain_snow), OverlayType.RAIN_SNOW.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        data.add(new RadarType(context.getString(R.string.settings_temperature), OverlayType.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        data.add(new RadarType(context.getString(R.string.lbl_clouds), OverlayType.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        data.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), OverlayType.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        data.add(new RadarType(context.getString(R.string.lbl_pressure), OverlayType.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        data.add(new RadarType(context.getString(R.string.lbl_waves), OverlayType.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));
        data.add(new RadarType(context.getString(R.string.lbl_currents), OverlayType.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));
        return data;
    }

    /**
     * Picks the same label as getRadarTypes for a single overlay key. Null input or an unknown key
     * gives "", and as in toWebLayerName only WIND is matched case-sensitively.
     */
    public static String getOverlayLabel(Context context, String overlay) {
        if (context == null || overlay == null) {
            return "";
        }
        if (overlay.equals(OverlayType.WIND.toString())) {
            return context.getString(R.string.wind).replaceAll("\\:", "");
        }
        if (overlay.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            return context.getString(R.string.lbl_rain_snow);
        }
        if (overlay.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            return context.getString(R.string.settings_temperature);
        }
        if (overlay.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            return context.getString(R.string.lbl_clouds);
        }
        if (overlay.equalsIgnoreCase(OverlayType.HUMIDITY.toString())) {
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        }
        if (overlay.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            return context.getString(R.string.lbl_pressure);
        }
        if (overlay.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            return context.getString(R.string.lbl_waves);
        }
        if (overlay.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            return context.getString(R.string.lbl_currents);
        }
        return "";
    }
    /**
     * Does nothing if any argument is null. With overlay "PRESSURE" it runs W.store.set('overlay',
     * 'pressure') in the page, then sends the unit.
     */
    public static void setOverlayLayer(Context context, WebView mWebView, String overlay) {
        if (context == null || mWebView == null || overlay == null) return;

        StringBuilder changeLayer = new StringBuilder();
        changeLayer.append("W.store.set('overlay', '").append(toWebLayerName(overlay)).append("')");
        // Loading a javascript: URL runs the script in the current page instead of navigating
        // away.
        mWebView.loadUrl("javascript:" + changeLayer.toString());
        DebugLog.logd("changeLayer\n" + changeLayer.toString());
        setOverlayMetric(context, mWebView, overlay);
    }
    /**
     * With PRESSURE_UNIT set to mbar this sends W.overlays.pressure.setMetric('mbar'). Humidity
     * yields no unit, so no script is sent for it.
     */
    public static void setOverlayMetric(Context context, WebView mWebView, String overlay) {
        if (context == null || mWebView == null || overlay == null) return;
        String unit = getMetricUnit(context, overlay);
        if (unit.isEmpty()) return;
        StringBuilder changeMetric = new StringBuilder();
        changeMetric.append("W.overlays." + toWebLayerName(overlay) + ".setMetric(").append("'").append(unit).append("')");
        mWebView.loadUrl("javascript:" + changeMetric.toString());
        DebugLog.logd("changeMetric:\n" + changeMetric.toString());
    }

}
