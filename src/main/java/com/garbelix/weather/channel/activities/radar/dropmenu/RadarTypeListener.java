/*
 * Callback for a chosen radar type; RadarDropMenuView implements it and hands itself to its
 * adapter.
 */
package com.garbelix.weather.channel.activities.radar.dropmenu;

import com.garbelix.weather.channel.models.radar.RadarType;

/**
 * RadarTypeListener
 */

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
