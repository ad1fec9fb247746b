/*
 * Callback invoked with the RadarType item that was selected.
 */
package com.garbelix.weather.channel.activities.radar;

import com.garbelix.weather.channel.models.radar.RadarType;

public interface RadarTypeListener {
    public void onRadarTypeSelected(RadarType item);
}
