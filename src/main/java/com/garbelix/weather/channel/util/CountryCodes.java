/*
 * Two country code lists; US, BS, BZ and KY appear in both.
 */
package com.garbelix.weather.channel.util;

public interface CountryCodes {
    String[] imperialCountryCodes = new String[]{"BS", "BZ", "KY", "PW", "US"};
    String[] mixedUnitCountryCodes = new String[]{"GB","US", "WS", "BS", "BZ", "VG","VI","KY","DM","DO","GD", "MM"};
}
