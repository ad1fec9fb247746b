/*
 * A single callback without arguments, fired when daily data has been updated.
 */
package com.garbelix.weather.channel.weather.listener.daily;

public interface DailyListener {
    void onDailyUpdated();
}
