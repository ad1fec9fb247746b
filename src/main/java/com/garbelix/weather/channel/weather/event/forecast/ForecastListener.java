/*
 * Start and stop callbacks without arguments, separate from listener.forecast.ForecastListener.
 */
package com.garbelix.weather.channel.weather.event.forecast;

public interface ForecastListener {
    void onStart();

    void onStop();
}
