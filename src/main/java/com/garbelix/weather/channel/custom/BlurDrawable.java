/*
 * Draws a bitmap blurred by a separable box blur. Each draw copies the source pixels, averages
 * them along rows and then along columns within the radius, and paints the result scaled into the
 * bounds. setRadius stores a new radius and asks for a redraw, and the blur is recomputed on every
 * draw rather than cached. The static helper renders any Drawable into a new ARGB bitmap that can
 * then serve as the source.
 */
package com.garbelix.weather.channel.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BlurDrawable extends Drawable {
    private final Bitmap source;
    /**
     * Bitmap filtering smooths the image when the bounds differ from the bitmap size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float radius;

    public BlurDrawable(Bitmap source) {
        this.source = source;
        // Bounds start at the bitmap's own size, so the drawable paints unscaled until it is
        // resized.
        setBounds(0, 0, source.getWidth(), source.getHeight());
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, and createBitmap rejects any dimension
        // below 1, so both sides are clamped to at least 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rounding turns 2.4 into 2 and 2.5 into 3; a radius of 0 leaves every pixel unchanged
        // because each window holds only that pixel.
        int blurRadius = Math.round(radius);
        // Horizontal pass: height lines of width pixels, neighbours 1 apart, each row starting
        // width entries after the previous one.
        boxBlur(pixels, width, height, blurRadius, 1, width);
        // Vertical pass over the row-blurred pixels: width columns of height pixels, neighbours
        // width apart, each column starting 1 entry after the previous one.
        boxBlur(pixels, height, width, blurRadius, width, 1);
        Bitmap blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(blurred, null, getBounds(), paint);
    }

    private static void boxBlur(int[] pixels, int length, int lines, int radius, int step, int lineStep) {
        // Each line is copied first, so the averages read the values from before this pass and not
        // ones already written to pixels.
        int[] line = new int[length];
        for (int lineIndex = 0; lineIndex < lines; lineIndex++) {
            int start = lineIndex * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int alpha = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clipped at both ends of the line, so count shrinks at the edges.
                // With radius 1 and red values 10, 20, 60, integer division gives 15, 30 and 40.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = line[k];
                    // The unsigned shift keeps alpha in 0 to 255 even when the top bit of the
                    // pixel is set.
                    alpha += pixel >>> 24;
                    red += (pixel >> 16) & 0xff;
                    green += (pixel >> 8) & 0xff;
                    blue += pixel & 0xff;
                    count++;
                }
                pixels[start + i * step] = (alpha / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
