/*
 * One address part: its type tags and its long name.
 */
package com.garbelix.weather.channel.models.address;

import java.util.List;

public class Components {
    public List<String> types;
    public String long_name;
}
