// Stand-in for MPAndroidChart (not served): what the line chart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface ILineDataSet {

	int getEntryCount();

	Entry getEntryForIndex(int index);

	int getColor();

	float getLineWidth();

	boolean isDrawCirclesEnabled();

	boolean isDrawFilledEnabled();

	Drawable getFillDrawable();

	int getFillColor();

	IValueFormatter getValueFormatter();

	float getValueTextSize();

	int getValueTextColor();
}
