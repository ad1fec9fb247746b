package com.garbelix.weather.channel.base;

/**
 * Activity View Interface.
 */
public interface ActivityFrameView extends ActivityView {
}
