/*
 * Location record exposing city, country and coordinates through getters. Only country_code is
 * publicly writable, and the private fields have no setters or constructor.
 */
package com.garbelix.weather.channel.models;

public class LocationNetwork {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
