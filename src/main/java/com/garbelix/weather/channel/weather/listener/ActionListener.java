/*
 * Three callbacks without arguments: a list touch, an unlock, and an unlock-bar touch.
 */
package com.garbelix.weather.channel.weather.listener;

public interface ActionListener {
    void onListTouch();

    void onUnlock();

    void onUnlockBarTouch();
}
