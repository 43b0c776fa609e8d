// STAND-IN for the YouTube Android Player API (YouTube's service): the plain picture it shows for a
// video, a dark frame with one line of light text.
package com.google.android.youtube.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class VideoFrame extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    VideoFrame(String text) {
        this.text = text;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(Color.rgb(33, 33, 33));
        canvas.drawRect(bounds, paint);
        paint.setColor(Color.rgb(238, 238, 238));
        paint.setTextSize(Math.min(bounds.height() / 6f, bounds.width() / (0.6f * Math.max(1, text.length()))));
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // always drawn opaque
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
