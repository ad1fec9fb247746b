/*
 * Describes one radar layer: a title, a type string, and two int icon values for the normal and
 * active states.
 */
package com.garbelix.weather.channel.models.radar;

public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
