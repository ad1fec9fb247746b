/*
 * Holder with public fields for one entry: an icon string, a time, and a minimum and maximum
 * temperature.
 */
package com.garbelix.weather.channel.widgets.hourly;

public class HourlyItem {
    public String icon;
    public long time;
    public double temperatureMin;
    public double temperatureMax;
}
