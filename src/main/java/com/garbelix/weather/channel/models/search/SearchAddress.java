/*
 * Search response holding a key and a list of matched address entities.
 */
package com.garbelix.weather.channel.models.search;

import java.util.List;

public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;
}
