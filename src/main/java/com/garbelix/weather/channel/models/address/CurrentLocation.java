/*
 * Wrapper around a list of address results, exposed only through a getter.
 */
package com.garbelix.weather.channel.models.address;

import java.util.List;

public class CurrentLocation {
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
