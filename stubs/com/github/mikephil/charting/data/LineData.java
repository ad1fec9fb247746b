// Stand-in for MPAndroidChart (not served): the data sets of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

	private final List<ILineDataSet> dataSets;

	public LineData(List<ILineDataSet> dataSets) {
		this.dataSets = dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public ILineDataSet getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	// The chart reads the entries afresh on each draw: nothing is cached here
	public void notifyDataChanged() {
	}

	// The stand-in has no touch, so nothing is highlighted
	public void setHighlightEnabled(boolean enabled) {
	}
}
