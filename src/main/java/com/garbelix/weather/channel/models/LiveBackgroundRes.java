/*
 * Immutable pair of resource ids, one for a background color and one for a video, set at
 * construction.
 */
package com.garbelix.weather.channel.models;

public class LiveBackgroundRes {
    private int colorBackgroundRes;
    private int videoBackgroundRes;

    public LiveBackgroundRes(int colorBackgroundRes, int videoBackgroundRes) {
        this.colorBackgroundRes = colorBackgroundRes;
        this.videoBackgroundRes = videoBackgroundRes;
    }

    public int getColorBackgroundRes() {
        return colorBackgroundRes;
    }

    public int getVideoBackgroundRes() {
        return videoBackgroundRes;
    }
}
