/*
 * Callback that reports a new lock state together with a source string.
 */
package com.garbelix.weather.channel.weather.listener;

public interface LockEventListener {
    void onLockChanged(boolean lockEnabled, String source);
}
