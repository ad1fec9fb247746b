/*
 * Data holder for a city's address, search and display names, and coordinates.
 */
package com.garbelix.weather.channel.models;

public class LocalCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
