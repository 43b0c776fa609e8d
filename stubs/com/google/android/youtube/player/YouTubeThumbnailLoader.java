// STAND-IN for the YouTube Android Player API (YouTube's service): loads a video's thumbnail into
// its YouTubeThumbnailView, a plain frame with the video id for a video YouTubeStandIn knows, and
// reports later on the main looper.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Lacks the real loader's playlist methods such as setPlaylist and next.
 */
public final class YouTubeThumbnailLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;
    private boolean released;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public void setVideo(String videoId) {
        if (released) return;
        handler.post(() -> {
            if (YouTubeStandIn.lengthOf(videoId) != null) {
                view.setImageDrawable(new VideoFrame(videoId));
                if (listener != null) listener.onThumbnailLoaded(view, videoId);
            } else if (listener != null) {
                listener.onThumbnailError(view, ErrorReason.NOT_FOUND);
            }
        });
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    public enum ErrorReason {
        NOT_FOUND
    }
}
