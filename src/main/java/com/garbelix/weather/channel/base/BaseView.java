/*
 * Empty marker interface, with no methods, for view types.
 */
package com.garbelix.weather.channel.base;

public interface BaseView {}
