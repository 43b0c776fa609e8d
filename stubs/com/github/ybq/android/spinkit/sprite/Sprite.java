// REPLACEMENT of SpinKit's Sprite (com.github.ybq.android.spinkit), a UI library no registry here
// serves: an Animatable Drawable drawing one frame of its figure in its colour for the phase
// (0..1) of a repeating period that follows the clock while started.
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public abstract class Sprite extends Drawable implements Animatable, Runnable {

    private static final long FRAME = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long period;
    private int color = Color.parseColor("#376DF6");
    private int alpha = 255;
    private long startTime;
    private boolean running;

    protected Sprite(long period) {
        this.period = period;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /** Draws the figure within bounds at phase (0..1); the paint carries the colour and alpha. */
    protected abstract void drawFrame(Canvas canvas, Rect bounds, float phase, Paint paint);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        paint.setStyle(Paint.Style.FILL);
        drawFrame(canvas, bounds, (elapsed % period) / (float) period, paint);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(this, startTime + FRAME);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (running) {
            invalidateSelf();
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
