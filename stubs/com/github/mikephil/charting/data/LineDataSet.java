// Stand-in for MPAndroidChart (not served): a line's entries and style (sizes in dp, defaults as in the library).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

	private List<Entry> values;
	private int color = Color.rgb(140, 234, 255);
	private int fillColor = Color.rgb(140, 234, 255);
	private float lineWidth = 2.5f;
	private boolean drawCircles = true;
	private boolean drawFilled;
	private Drawable fillDrawable;
	private IValueFormatter valueFormatter;
	private float valueTextSize = 17f;
	private int valueTextColor = Color.BLACK;

	/**
	 * The label is dropped here; the library keeps it for the legend and getLabel.
	 */
	public LineDataSet(List<Entry> values, String label) {
		this.values = values;
	}

	public void setValues(List<Entry> values) {
		this.values = values;
	}

	public int getEntryCount() {
		return values.size();
	}

	public Entry getEntryForIndex(int index) {
		return values.get(index);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	public boolean isDrawCirclesEnabled() {
		return drawCircles;
	}

	public void setDrawFilled(boolean enabled) {
		drawFilled = enabled;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	public void setFillDrawable(Drawable drawable) {
		fillDrawable = drawable;
	}

	public Drawable getFillDrawable() {
		return fillDrawable;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setValueFormatter(IValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public IValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}
}
