/*
 * Wind speed units, each tied to a string resource for its display label.
 */
package com.garbelix.weather.channel.models;

import android.content.Context;

import com.garbelix.weather.channel.R;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph(R.string.distance_mi), Kmh(R.string.distance_km), Ms(R.string.distance_ms), Knot(R.string.distance_knot), Fts(R.string.distance_fts);

    private final int label;

    WindSpeed(int label) {
        this.label = label;
    }

    /**
     * Returns labels in declaration order, so a list index equals the constant's ordinal, which
     * the settings dialog depends on.
     */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed unit : values()) {
            list.add(context.getString(unit.label));
        }
        return list;
    }
}
