/*
 * Serializable address holding formatted text, geometry and two flags. isAdView is set only
 * through the two-argument constructor and has no setter, while callers assign isCurrentAddress
 * directly.
 */
package com.garbelix.weather.channel.models.location;

import java.io.Serializable;

public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    private boolean isAdView;
    public boolean isCurrentAddress;

    /**
     * Leaves every field at its default: no text, no geometry, and both flags false.
     */
    public Address() {
    }

    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
