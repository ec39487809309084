package com.minonex.notiforiphone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of the view given to {@link #setBlurredView(View)}, of the part that lies under
 * this view: that view's drawing is scaled down, box-blurred with the radius of
 * {@link #setBlurRadius(int)} (in pixels of the scaled-down copy) and drawn back at full size.
 */
public class BlurBackground extends View {
    private static final int DOWNSAMPLE = 4;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private View blurredView;
    private int blurRadius = 1;
    private Bitmap bitmap;
    private int[] pixels;
    private int[] buffer;

    public BlurBackground(Context context) {
        super(context);
    }

    public BlurBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View view) {
        blurredView = view;
        invalidate();
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurredView == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int w = Math.max(1, getWidth() / DOWNSAMPLE);
        int h = Math.max(1, getHeight() / DOWNSAMPLE);
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            pixels = new int[w * h];
            buffer = new int[w * h];
        }
        bitmap.eraseColor(0);

        // The blurred view is drawn where it lies relative to this view, at a quarter of its size.
        int[] source = new int[2];
        int[] self = new int[2];
        blurredView.getLocationInWindow(source);
        getLocationInWindow(self);
        Canvas small = new Canvas(bitmap);
        small.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        small.translate(source[0] - self[0], source[1] - self[1]);
        blurredView.draw(small);

        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (blurRadius > 0) {
            blurRowsTransposed(pixels, buffer, w, h, blurRadius);
            blurRowsTransposed(buffer, pixels, h, w, blurRadius);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }

    /**
     * Averages each pixel of every row of {@code in} (w x h) with the r pixels on either side (edge
     * pixels repeat) and writes the result transposed into {@code out} (h x w); run twice, it blurs
     * both ways.
     */
    private static void blurRowsTransposed(int[] in, int[] out, int w, int h, int r) {
        int n = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
                int added = in[row + Math.min(x + r + 1, w - 1)];
                int removed = in[row + Math.max(x - r, 0)];
                a += (added >>> 24) - (removed >>> 24);
                red += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                green += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                blue += (added & 0xff) - (removed & 0xff);
            }
        }
    }
}
