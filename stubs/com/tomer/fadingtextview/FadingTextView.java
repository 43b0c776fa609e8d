// REPLACEMENT of FadingTextView (com.tomer.fadingtextview), a UI library no registry here serves:
// a TextView that shows its texts one after another, fading out and in, one every timeout.
package com.tomer.fadingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class FadingTextView extends TextView {

    private static final long FADE = 300;

    private String[] texts = new String[0];
    private int position;
    private long timeout = 5000;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(FADE).withEndAction(() -> {
                if (texts.length > 0) {
                    position = (position + 1) % texts.length;
                    setText(texts[position]);
                }
                animate().alpha(1f).setDuration(FADE).start();
            }).start();
            schedule();
        }
    };

    public FadingTextView(Context context) {
        super(context);
    }

    /**
     * Texts and timeout set as XML attributes are ignored in this stub, unlike the library, which
     * reads them from the layout.
     */
    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
        position = 0;
        animate().cancel();
        setAlpha(1f);
        setText(texts.length > 0 ? texts[0] : "");
        schedule();
    }

    public void setTimeout(long timeout, TimeUnit unit) {
        this.timeout = unit.toMillis(timeout);
        schedule();
    }

    private void schedule() {
        removeCallbacks(next);
        if (texts.length > 1) {
            postDelayed(next, timeout);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
