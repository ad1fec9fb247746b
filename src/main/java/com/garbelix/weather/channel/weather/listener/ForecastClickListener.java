/*
 * Click callback that carries the clicked view and a flag for whether the data is hourly.
 */
package com.garbelix.weather.channel.weather.listener;

import android.view.View;

public interface ForecastClickListener {
    void onViewClick(View view, boolean isHourlyData);
}
