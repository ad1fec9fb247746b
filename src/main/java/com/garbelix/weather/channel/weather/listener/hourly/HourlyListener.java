/*
 * A single callback without arguments, signalling that hourly data was updated.
 */
package com.garbelix.weather.channel.weather.listener.hourly;

public interface HourlyListener {
    void onHourlyUpdated();
}
