/*
 * Plain data holder for a city's names and coordinates, filled field by field.
 */
package com.garbelix.weather.channel.models;

public class FamousCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
