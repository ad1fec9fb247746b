/*
 * A single callback, onLocationUpdated, separate from event.location.LocationListener.
 */
package com.garbelix.weather.channel.weather.listener.location;

public interface LocationListener {
    void onLocationUpdated();
}
