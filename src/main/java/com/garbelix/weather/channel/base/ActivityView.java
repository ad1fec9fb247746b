package com.garbelix.weather.channel.base;

/**
 * Activity View Interface.
 */
public interface ActivityView extends BaseView {

}
