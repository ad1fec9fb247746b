/*
 * Subclass of CirclePageIndicator that adds no behaviour, only two constructors that pass straight
 * to the parent.
 */
package com.garbelix.weather.channel.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        super(context);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
