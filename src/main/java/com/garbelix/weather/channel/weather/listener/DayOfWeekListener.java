/*
 * A single callback without arguments that asks the implementer to refresh its time text.
 */
package com.garbelix.weather.channel.weather.listener;

public interface DayOfWeekListener {
    void updateTimeText();
}
