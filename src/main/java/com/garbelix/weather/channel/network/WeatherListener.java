/*
 * Callback pair for request outcomes, each tagged with its RequestType.
 */
package com.garbelix.weather.channel.network;

public interface WeatherListener {
    void onWeatherSuccess(RequestType requestType, String response, String extra);

    void onWeatherError(RequestType requestType, int errorCode, String message);
}
