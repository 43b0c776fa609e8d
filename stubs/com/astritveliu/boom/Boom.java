// REPLACEMENT of Boom (com.astritveliu.boom), a UI library no registry here serves: a press
// scale-bounce on the view. It shrinks the view while pressed and springs it back on release,
// leaving the touch to the view, so its clicks still work.
package com.astritveliu.boom;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public class Boom {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION = 120;

    @SuppressLint("ClickableViewAccessibility")
    public Boom(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE)
                            .setInterpolator(null).setDuration(DURATION).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f)
                            .setInterpolator(new OvershootInterpolator(3f)).setDuration(DURATION * 2).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }
}
