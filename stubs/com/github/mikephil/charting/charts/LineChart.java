// Stand-in for MPAndroidChart (not served): a View that keeps its LineData and draws each data set as a polyline
// (with fill and value labels when set), scaled to the left axis' fixed range or to the data; no touch, axes or legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final ViewPortHandler viewPortHandler = new ViewPortHandler();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineData data;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Description getDescription() {
		return description;
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setDragDecelerationEnabled(boolean enabled) {
	}

	public LineData getData() {
		return data;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null) return;
		float dp = getResources().getDisplayMetrics().density;
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		for (int i = 0; i < data.getDataSetCount(); i++) {
			ILineDataSet set = data.getDataSetByIndex(i);
			for (int j = 0; j < set.getEntryCount(); j++) {
				Entry e = set.getEntryForIndex(j);
				xMin = Math.min(xMin, e.getX());
				xMax = Math.max(xMax, e.getX());
				yMin = Math.min(yMin, e.getY());
				yMax = Math.max(yMax, e.getY());
			}
		}
		if (xMin > xMax) return;
		if (axisLeft.isAxisMinCustom()) yMin = axisLeft.getAxisMinimum();
		if (axisLeft.isAxisMaxCustom()) yMax = axisLeft.getAxisMaximum();
		// Ends that are not customised sit exactly at the data extremes here; by default the
		// library's axis pads each end by 10% of the range.
		float xRange = xMax > xMin ? xMax - xMin : 1f, yRange = yMax > yMin ? yMax - yMin : 1f;
		RectF area = viewPortHandler.getContentRect();
		area.set(getPaddingLeft() + 15 * dp, getPaddingTop() + 15 * dp,
				getWidth() - getPaddingRight() - 15 * dp, getHeight() - getPaddingBottom() - 15 * dp);
		for (int i = 0; i < data.getDataSetCount(); i++) {
			ILineDataSet set = data.getDataSetByIndex(i);
			int n = set.getEntryCount();
			if (n == 0) continue;
			float[] xs = new float[n], ys = new float[n];
			Path line = new Path();
			for (int j = 0; j < n; j++) {
				Entry e = set.getEntryForIndex(j);
				xs[j] = area.left + (e.getX() - xMin) / xRange * area.width();
				ys[j] = area.top + (yMax - e.getY()) / yRange * area.height();
				if (j == 0) line.moveTo(xs[j], ys[j]);
				else line.lineTo(xs[j], ys[j]);
			}
			if (set.isDrawFilledEnabled()) {
				Path fill = new Path(line);
				// The fill always reaches the bottom of the content area; the library's default
				// fill formatter stops at zero for data that crosses it and at the top for
				// all-negative data.
				fill.lineTo(xs[n - 1], area.bottom);
				fill.lineTo(xs[0], area.bottom);
				fill.close();
				Drawable drawable = set.getFillDrawable();
				if (drawable != null) {
					canvas.save();
					canvas.clipPath(fill);
					drawable.setBounds((int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
					drawable.draw(canvas);
					canvas.restore();
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(set.getFillColor());
					paint.setAlpha(85);
					canvas.drawPath(fill, paint);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * dp);
			canvas.drawPath(line, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(set.getValueTextSize() * dp);
			// A label is drawn for every entry; the library skips value labels once the entry
			// count reaches the chart's maximum visible count, which is 100 by default.
			for (int j = 0; j < n; j++) {
				Entry e = set.getEntryForIndex(j);
				if (set.isDrawCirclesEnabled()) {
					paint.setColor(set.getColor());
					canvas.drawCircle(xs[j], ys[j], 4 * dp, paint);
				}
				paint.setColor(set.getValueTextColor());
				// With no formatter set this prints the raw float text; the library falls back to
				// a default formatter.
				String text = set.getValueFormatter() != null
						? set.getValueFormatter().getFormattedValue(e.getY(), e, i, viewPortHandler) : String.valueOf(e.getY());
				canvas.drawText(text, xs[j], ys[j] - 5 * dp, paint);
			}
		}
	}
}
