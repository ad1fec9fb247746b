/*
 * Contract of two callbacks without arguments or results, onShow and onHide.
 */
package com.garbelix.weather.channel.weather.event.alert;

public interface AlertListener {
    void onShow();

    void onHide();
}
