/*
 * Serializable latitude and longitude pair, set once in the constructor and read through getters.
 */
package com.garbelix.weather.channel.models.location;

import java.io.Serializable;

public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
