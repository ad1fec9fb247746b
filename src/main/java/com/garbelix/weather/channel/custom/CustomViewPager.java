/*
 * ViewPager whose paging is switched by the clickable flag. After setClickable(false), both
 * interception and touch handling return false, so swipes pass through to other views.
 */
package com.garbelix.weather.channel.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Paging starts enabled.
        setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isClickable() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isClickable() && super.onTouchEvent(ev);
    }
}
