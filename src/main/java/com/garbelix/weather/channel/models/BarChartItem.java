/*
 * Values for one bar of the daily chart. min and progressMax must be set after construction,
 * before BarChartAdapter scales the bar.
 */
package com.garbelix.weather.channel.models;

public class BarChartItem {
    public int diff;
    public int tempMin;
    public int tempMax;
    public int progressMax;
    public int min;
    public int max;

    public BarChartItem(int diff, int tempMin, int tempMax) {
        this.diff = diff;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }
}
