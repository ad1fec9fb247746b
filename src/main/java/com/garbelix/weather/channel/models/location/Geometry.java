/*
 * Serializable holder for one Location fixed at construction, so Address serializes its
 * coordinates along with itself.
 */
package com.garbelix.weather.channel.models.location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
