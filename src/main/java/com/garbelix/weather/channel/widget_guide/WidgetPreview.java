/*
 * Plain holder of two int values and a name, set by the constructor into public fields that can be
 * changed.
 */
package com.garbelix.weather.channel.widget_guide;

public class WidgetPreview {
    public int previewRes;
    public String name;
    public int backgroundRes;

    public WidgetPreview(int previewRes, String name, int backgroundRes) {
        this.previewRes = previewRes;
        this.name = name;
        this.backgroundRes = backgroundRes;
    }
}
