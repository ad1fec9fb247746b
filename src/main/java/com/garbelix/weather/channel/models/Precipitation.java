/*
 * Precipitation units; the constant names are what settings store and display.
 */
package com.garbelix.weather.channel.models;

public enum Precipitation {
    mm, in
}
