/*
 * Lists country codes in localCityCountries, currently only "US".
 */
package com.garbelix.weather.channel.util;

public interface CountryData {
    String[] localCityCountries = new String[]{"US"};
}
