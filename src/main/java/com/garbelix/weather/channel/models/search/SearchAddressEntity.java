/*
 * One search match: address and country names with coordinates.
 */
package com.garbelix.weather.channel.models.search;

public class SearchAddressEntity {
    public String address_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
