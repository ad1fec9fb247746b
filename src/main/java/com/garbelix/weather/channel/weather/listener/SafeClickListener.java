/*
 * Drops clicks that come within 600 ms of the last accepted one; only the others reach
 * onSafeClick.
 */
package com.garbelix.weather.channel.weather.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;
    /**
     * Starts at minus the interval, so the very first click always passes.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }
}
