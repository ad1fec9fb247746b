/*
 * Place record that keeps its coordinates as strings, next to two address forms.
 */
package com.garbelix.weather.channel.models;

public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
