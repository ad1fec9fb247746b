/*
 * Pressure units; declaration order sets the radio button positions in the settings dialog.
 */
package com.garbelix.weather.channel.models;

public enum Pressure {
    mbar, mmHg, inHg, hPa
}
