// REPLACEMENT of SpinKit's SpriteFactory (com.github.ybq.android.spinkit), a UI library no registry
// here serves: the animated Sprite for a Style, drawn by one of five figures (turning square,
// wave of bars, chasing dots on a circle, bouncing dots, pulse).
package com.github.ybq.android.spinkit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpriteFactory {

    private SpriteFactory() {
    }

    public static Sprite create(Style style) {
        switch (style) {
            case WAVE:
                return new Wave();
            case CHASING_DOTS:
            case CIRCLE:
            case FADING_CIRCLE:
            case ROTATING_CIRCLE:
                return new DotCircle();
            case DOUBLE_BOUNCE:
            case THREE_BOUNCE:
                return new Bounce();
            case PULSE:
            case MULTIPLE_PULSE:
                return new Pulse(false);
            case PULSE_RING:
            case MULTIPLE_PULSE_RING:
                return new Pulse(true);
            default:
                return new Plane();
        }
    }

    /** A square turning a full circle while flipping edge-on and back. */
    private static class Plane extends Sprite {
        Plane() {
            super(1200);
        }

        @Override
        protected void drawFrame(Canvas canvas, Rect b, float phase, Paint paint) {
            float half = Math.min(b.width(), b.height()) * 0.3f;
            canvas.save();
            canvas.translate(b.exactCenterX(), b.exactCenterY());
            canvas.rotate(360 * phase);
            canvas.scale((float) Math.cos(2 * Math.PI * phase), 1);
            canvas.drawRect(-half, -half, half, half, paint);
            canvas.restore();
        }
    }

    /** Five bars whose heights rise and fall one after another. */
    private static class Wave extends Sprite {
        Wave() {
            super(1200);
        }

        @Override
        protected void drawFrame(Canvas canvas, Rect b, float phase, Paint paint) {
            float step = b.width() / 5f;
            for (int i = 0; i < 5; i++) {
                float h = b.height() * (0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * (phase - i * 0.1))));
                float top = b.exactCenterY() - h / 2;
                canvas.drawRect(b.left + i * step + step * 0.15f, top, b.left + (i + 1) * step - step * 0.15f, top + h, paint);
            }
        }
    }

    /** Eight dots on a circle, the brightest one going round. */
    private static class DotCircle extends Sprite {
        private static final int DOTS = 8;

        DotCircle() {
            super(1000);
        }

        @Override
        protected void drawFrame(Canvas canvas, Rect b, float phase, Paint paint) {
            int baseAlpha = paint.getAlpha();
            float size = Math.min(b.width(), b.height());
            float dot = size / 10;
            float radius = size / 2 - dot;
            for (int i = 0; i < DOTS; i++) {
                float behind = (phase * DOTS - i + DOTS) % DOTS;
                paint.setAlpha((int) (baseAlpha * (1 - behind / DOTS * 0.85f)));
                double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
                canvas.drawCircle(b.exactCenterX() + (float) (radius * Math.cos(angle)),
                        b.exactCenterY() + (float) (radius * Math.sin(angle)), dot, paint);
            }
            paint.setAlpha(baseAlpha);
        }
    }

    /** Three dots in a row growing and shrinking one after another. */
    private static class Bounce extends Sprite {
        Bounce() {
            super(1400);
        }

        @Override
        protected void drawFrame(Canvas canvas, Rect b, float phase, Paint paint) {
            float step = b.width() / 3f;
            float max = Math.min(step, b.height()) * 0.4f;
            for (int i = 0; i < 3; i++) {
                float r = max * (float) Math.abs(Math.sin(Math.PI * (phase - i / 6f)));
                canvas.drawCircle(b.left + step * (i + 0.5f), b.exactCenterY(), r, paint);
            }
        }
    }

    /** A circle (or ring) growing from the centre while fading out. */
    private static class Pulse extends Sprite {
        private final boolean ring;

        Pulse(boolean ring) {
            super(1000);
            this.ring = ring;
        }

        @Override
        protected void drawFrame(Canvas canvas, Rect b, float phase, Paint paint) {
            float max = Math.min(b.width(), b.height()) / 2f;
            paint.setAlpha((int) (paint.getAlpha() * (1 - phase)));
            if (ring) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(max / 6);
            }
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), max * (ring ? 0.85f : 1f) * phase, paint);
        }
    }
}
