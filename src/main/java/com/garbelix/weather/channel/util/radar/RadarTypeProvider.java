/*
 * Picks the radar type list from WebRadarTypes or DefaultRadarTypes according to a static flag.
 */
package com.garbelix.weather.channel.util.radar;

import android.content.Context;

import com.garbelix.weather.channel.models.radar.RadarType;

import java.util.List;

public class RadarTypeProvider {
    /**
     * The flag is public and non-final, so any code can switch the source at runtime; it starts as
     * true.
     */
    public static boolean useNewRadar = true;
    public static List<RadarType> getRadarTypes(Context context) {
        if (useNewRadar) {
            return WebRadarTypes.getRadarTypes(context);
        }
        return DefaultRadarTypes.getRadarTypes(context);
    }
}
