/*
 * Address result with a read-only formatted address and a public list of components.
 */
package com.garbelix.weather.channel.models.address;

import java.util.ArrayList;

public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
