package com.garbelix.weather.channel.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** An image button that writes its content description over its image, so a button shown by a plain shape names what it does. */
public class LabeledImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A content description must be set, because the label text is read from it on every draw.
        String word = getContentDescription().toString();
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        // The size starts at 12sp and only shrinks, so the text fits 90% of the width. Example: in
        // a 100px view, text measuring 120px is scaled by 90/120 = 0.75.
        paint.setTextSize(Math.min(paint.getTextSize(), paint.getTextSize() * getWidth() * 0.9f / paint.measureText(word)));
        // Ascent is negative, so this baseline centres the text's ascent-to-descent box
        // vertically.
        canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
