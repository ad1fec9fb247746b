/*
 * Draws a row of dot indicators for a ViewPager, one dot per page. The current page is drawn
 * opaque white and the others half-transparent. setViewPager makes this view the pager's
 * page-change listener. The view redraws when a page is selected and passes every page event on to
 * the listener set through setOnPageChangeListener. For a WeatherPagerAdapter the dot count comes
 * from getAddressCount instead of getCount, and the current dot from getRealPosition instead of
 * the raw current item.
 */
package com.garbelix.weather.channel.weather.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.garbelix.weather.channel.adapter.WeatherPagerAdapter;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    /**
     * Gets the passed-on events, because setViewPager takes the pager's single
     * setOnPageChangeListener slot for this view.
     */
    private ViewPager.OnPageChangeListener listener;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3 dp in pixels: at density 2 that gives 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        selectedPaint.setColor(Color.WHITE);
        pagePaint.setColor(0x80FFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof WeatherPagerAdapter) {
            return ((WeatherPagerAdapter) adapter).getAddressCount();
        }
        return adapter.getCount();
    }

    private int getCurrentPage() {
        // There is no null check on viewPager here: onDraw calls this only after getPageCount
        // returned more than zero, and that needs both a pager and an adapter.
        if (viewPager.getAdapter() instanceof WeatherPagerAdapter) {
            return ((WeatherPagerAdapter) viewPager.getAdapter()).getRealPosition(viewPager.getCurrentItem());
        }
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes three radii of width, so 5 pages at radius 6 need 90 px plus padding; the
        // height is one diameter plus a pixel.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + getPageCount() * radius * 3);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) return;
        int current = getCurrentPage();
        float spacing = radius * 3;
        // The first centre puts the row in the middle of the full width, ignoring horizontal
        // padding: width 100 with 5 dots and spacing 18 gives 14, then 32, up to 86.
        float x = (getWidth() - spacing * (count - 1)) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * spacing, y, radius, i == current ? selectedPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
