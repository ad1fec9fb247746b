/*
 * An ImageView that zooms in by up to a fifth while panning sideways, going forward over 20
 * seconds and back over the next 20. Each draw works out a cover scale and offset from the time
 * since the first drawn frame, sets the image matrix and asks for another frame. The animation
 * therefore runs as long as the view draws a drawable with a size.
 */
package com.garbelix.weather.channel.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KenBurnsView extends ImageView {
    private static final long DURATION = 20000;
    private static final float MAX_ZOOM = 0.2f;
    private final Matrix matrix = new Matrix();
    private long startTime;

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the ImageView draw with the matrix that onDraw sets.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            long now = SystemClock.uptimeMillis();
            if (startTime == 0) startTime = now;
            // This is a triangle wave from 0 to 1: at 30000 ms it gives 1.5, which folds back to
            // 0.5.
            float progress = (now - startTime) % (2 * DURATION) / (float) DURATION;
            if (progress > 1) progress = 2 - progress;
            float baseScale = Math.max(getWidth() / (float) drawable.getIntrinsicWidth(),
                    getHeight() / (float) drawable.getIntrinsicHeight());
            float scale = baseScale * (1 + MAX_ZOOM * progress);
            float dx = (getWidth() - drawable.getIntrinsicWidth() * scale) * progress;
            float dy = (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f;
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }
}
