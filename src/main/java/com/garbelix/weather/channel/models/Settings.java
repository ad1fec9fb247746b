/*
 * Mutable flags for temperature unit, time format, lock screen and notification options.
 */
package com.garbelix.weather.channel.models;

public class Settings {
    public boolean isTemperatureF;
    public boolean isTimeFormat12;
    public boolean isLockScreen;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
}
