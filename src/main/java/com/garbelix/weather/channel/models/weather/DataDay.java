/*
 * Serializable record of one day's forecast, read only through getters. There are no setters and
 * no constructor taking values, so a plainly built instance carries only defaults: zero for
 * numbers and null for strings. It covers the daily high and low, sunrise and sunset, moon phase,
 * humidity, cloud cover, wind, pressure, UV, precipitation and ozone. Precipitation probability
 * and moon phase are stored as strings.
 */
package com.garbelix.weather.channel.models.weather;

import java.io.Serializable;

public class DataDay implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private String precipType;
    private String precipProbability;
    private String moonPhase;
    /**
     * Sunrise and sunset are longs like time, so callers can compare all three directly.
     */
    private long sunriseTime;
    private long sunsetTime;
    private double temperatureMax;
    private double temperatureMin;
    /**
     * Only the apparent maximum is kept; there is no apparent-minimum field.
     */
    private double apparentTemperatureMax;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    private double precipIntensity;
    private double ozone;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getOzone() {
        return ozone;
    }
}
