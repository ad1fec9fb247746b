/*
 * Start and stop callbacks without arguments, separate from listener.location.LocationListener.
 */
package com.garbelix.weather.channel.weather.event.location;

public interface LocationListener {
    void onStart();

    void onStop();
}
