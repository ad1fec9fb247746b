/*
 * A single callback, onForecastUpdated, separate from event.forecast.ForecastListener.
 */
package com.garbelix.weather.channel.weather.listener.forecast;

public interface ForecastListener {
    void onForecastUpdated();
}
