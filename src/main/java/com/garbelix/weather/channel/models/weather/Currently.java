/*
 * Serializable snapshot of current conditions, with every field private and exposed only through
 * getters. The class offers no way to set any field, so an instance made with the public
 * constructor holds defaults: zero for numbers and null for strings. A missing reading therefore
 * looks the same as a zero one. precipProbability is kept as a string, not a number. DataHour
 * extends this class.
 */
package com.garbelix.weather.channel.models.weather;

import java.io.Serializable;

public class Currently implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private String precipType;
    private String precipProbability;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double uvIndex;
    private double precipIntensity;

    public Currently() {
    }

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

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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
}
