// STAND-IN for the YouTube Android Player API (YouTube's service): a view for a video's thumbnail.
// initialize() answers later on the main looper with a YouTubeThumbnailLoader for this view.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        YouTubeInitializationResult result = YouTubeStandIn.initializationResult();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result == YouTubeInitializationResult.SUCCESS) {
                listener.onInitializationSuccess(this, new YouTubeThumbnailLoader(this));
            } else {
                listener.onInitializationFailure(this, result);
            }
        });
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }
}
