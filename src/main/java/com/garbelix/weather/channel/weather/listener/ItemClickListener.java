/*
 * Click callback that carries the view, its position and a selected flag.
 */
package com.garbelix.weather.channel.weather.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position, boolean isSelected);
}
