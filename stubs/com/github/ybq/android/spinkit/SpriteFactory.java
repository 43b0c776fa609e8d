// REPLACEMENT of SpinKit's SpriteFactory (com.github.ybq.android.spinkit), a UI library no registry
// here serves: the animated Sprite for a Style, every Style drawn as dots chasing round a circle.
package com.github.ybq.android.spinkit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpriteFactory {

    private SpriteFactory() {
    }

    /**
     * The style is ignored here, unlike SpinKit, which gives each Style its own Sprite.
     */
    public static Sprite create(Style style) {
        return new DotCircle();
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
}
