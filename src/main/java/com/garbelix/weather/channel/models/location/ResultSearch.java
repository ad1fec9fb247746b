/*
 * Wrapper around a list of Address search results, read through a getter.
 */
package com.garbelix.weather.channel.models.location;

import java.util.List;

public class ResultSearch {
    private List<Address> results;

    public List<Address> getResults() {
        return results;
    }
}
