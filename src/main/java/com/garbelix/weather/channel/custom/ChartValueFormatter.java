/*
 * Formats chart values as whole numbers with a degree sign, using the device locale's integer
 * format, which is read once at construction.
 */
package com.garbelix.weather.channel.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.NumberFormat;

public class ChartValueFormatter implements IValueFormatter {
    private NumberFormat numberFormat;

    public ChartValueFormatter(Context context) {
        numberFormat = NumberFormat.getIntegerInstance(context.getResources().getConfiguration().locale);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Rounds first, so 21.5 becomes "22°" and -3.6 becomes "-4°".
        return numberFormat.format(Math.round(value)) + "\u00B0";
    }
}
