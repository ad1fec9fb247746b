// Stand-in for MPAndroidChart (not served): an axis; the stand-in draws no axis lines or grid, it only uses a fixed minimum/maximum to scale the line.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

	protected boolean customAxisMin;
	protected boolean customAxisMax;
	protected float axisMinimum;
	protected float axisMaximum;

	/**
	 * Ignored here; MPAndroidChart draws grid lines when set.
	 */
	public void setDrawGridLines(boolean enabled) {
	}

	public void setDrawAxisLine(boolean enabled) {
	}

	public void setAxisLineColor(int color) {
	}

	public void setAxisMinimum(float min) {
		customAxisMin = true;
		axisMinimum = min;
	}

	public void setAxisMaximum(float max) {
		customAxisMax = true;
		axisMaximum = max;
	}

	public boolean isAxisMinCustom() {
		return customAxisMin;
	}

	public boolean isAxisMaxCustom() {
		return customAxisMax;
	}

	public float getAxisMinimum() {
		return axisMinimum;
	}

	public float getAxisMaximum() {
		return axisMaximum;
	}
}
