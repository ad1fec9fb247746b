/*
 * Draws a slide-to-unlock bar: a translucent rounded track with a white circular thumb that the
 * user drags from the left. Releasing at the right end fires OnUnlockListener, while any other
 * release, or a cancel, snaps the thumb back. thumbOffset is the drag state shared by touch
 * handling and onDraw, clamped to between 0 and width minus height.
 */
package com.garbelix.weather.channel.weather.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class UnlockBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnUnlockListener unlockListener;
    /**
     * Pixel shift of the thumb from its leftmost spot, always between 0 and getMaxOffset while
     * dragging.
     */
    private float thumbOffset;
    /**
     * Finger x minus thumbOffset at touch down, so the thumb keeps its place relative to the
     * finger.
     */
    private float touchStartX;
    private boolean dragging;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x40 is 64 of 255, about 25% opaque white.
        trackPaint.setColor(0x40FFFFFF);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    public void reset() {
        thumbOffset = 0;
        dragging = false;
        invalidate();
    }

    private float getThumbRadius() {
        // The radius is half the height, so the thumb fills the track vertically.
        return getHeight() / 2f;
    }

    private float getMaxOffset() {
        // Width 600 and height 150 give radius 75 and a travel of 450. A bar no wider than it is
        // tall has no travel.
        return getWidth() - 2 * getThumbRadius();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is 56dp in pixels, for example 112 at density 2, and resolveSize
        // caps it to the parent's constraints.
        int height = Math.round(56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = getThumbRadius();
        track.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(track, r, r, trackPaint);
        // Drawn at 85% of the radius, so a rim of track shows around the thumb.
        canvas.drawCircle(r + thumbOffset, r, r * 0.85f, thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only left of the thumb's right edge. Other touches return false
                // and are not consumed.
                dragging = event.getX() <= thumbOffset + 2 * getThumbRadius();
                touchStartX = event.getX() - thumbOffset;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // With a travel of 450, touchStartX 20 and x 500, the result of 480 is clamped
                    // to 450.
                    thumbOffset = Math.max(0, Math.min(getMaxOffset(), event.getX() - touchStartX));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                // The thumb counts as unlocked only at full travel. The clamp lets the offset
                // equal the maximum but never exceed it.
                boolean unlocked = dragging && thumbOffset >= getMaxOffset();
                // The reset happens before the callback, so the listener sees the thumb back at
                // the start.
                reset();
                if (unlocked && unlockListener != null) unlockListener.onUnlock();
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return false;
    }

    public interface OnUnlockListener {
        void onUnlock();
    }
}
