// STAND-IN for the YouTube Android Player API (YouTube's service): the player's view. initialize()
// answers later on the main looper; it shows the video id and a click plays or pauses, as the
// player's play button does.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final VideoFrame frame = new VideoFrame("");
    StandInPlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        // Any context works here; the real view needs a YouTubeBaseActivity.
        super(context, attrs);
        setBackground(frame);
        setOnClickListener(view -> {
            if (player != null) player.toggle();
        });
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (player == null) new StandInPlayer().showIn(this);
        player.initialized(this, listener);
    }

    void show(String text) {
        frame.setText(text);
    }
}
