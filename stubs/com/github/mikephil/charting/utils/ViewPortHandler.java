// Stand-in for MPAndroidChart (not served): the chart's content area, handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

	protected final RectF contentRect = new RectF();

	public RectF getContentRect() {
		return contentRect;
	}
}
