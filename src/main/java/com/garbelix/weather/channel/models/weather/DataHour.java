/*
 * Hourly data point: every Currently field plus an ozone value.
 */
package com.garbelix.weather.channel.models.weather;

public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
