// REPLACEMENT of SpinKit's SpinKitView (com.github.ybq.android.spinkit), a UI library no registry
// here serves: an indeterminate ProgressBar that shows the Sprite from SpriteFactory given to
// setIndeterminateDrawable.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        // Layout attributes such as SpinKit_Style are not read here; SpinKit picks its Sprite from
        // them.
        super(context, attrs);
        setIndeterminate(true);
    }
}
