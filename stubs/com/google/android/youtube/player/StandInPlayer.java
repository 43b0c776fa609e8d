// STAND-IN for the YouTube Android Player API (YouTube's service): the player behind
// YouTubePlayerView and YouTubePlayerSupportFragmentX. It plays the videos YouTubeStandIn knows
// against the clock (SystemClock.uptimeMillis) and reports to its listeners later on the main
// looper, never inside a call.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.function.Consumer;

final class StandInPlayer implements YouTubePlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::ended;
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private YouTubePlayerView view;
    private String videoId;
    private int lengthMillis;
    private int positionMillis;      // where playback last started, paused or was sought to
    private long playingSince = -1;  // uptime playback started at, -1 while not playing
    private boolean started;
    boolean released;

    /** Answers an initialize() call of provider. */
    void initialized(Provider provider, OnInitializedListener listener) {
        YouTubeInitializationResult result = YouTubeStandIn.initializationResult();
        handler.post(() -> {
            if (result == YouTubeInitializationResult.SUCCESS) {
                listener.onInitializationSuccess(provider, this, false);
            } else {
                listener.onInitializationFailure(provider, result);
            }
        });
    }

    void showIn(YouTubePlayerView playerView) {
        view = playerView;
        playerView.player = this;
        refresh();
    }

    /** The player view's play button. */
    void toggle() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void loadVideo(String videoId) {
        load(videoId, true);
    }

    @Override
    public void cueVideo(String videoId) {
        load(videoId, false);
    }

    private void load(String id, boolean play) {
        // A released player silently ignores the call here, while the real YouTube player throws
        // IllegalStateException once it has been released.
        if (released) return;
        if (isPlaying()) {
            halt();
            playback(PlaybackEventListener::onStopped);
        }
        Integer length = YouTubeStandIn.lengthOf(id);
        videoId = length == null ? null : id;
        lengthMillis = length == null ? 0 : length;
        positionMillis = 0;
        started = false;
        state(PlayerStateChangeListener::onLoading);
        if (length == null) {
            state(listener -> listener.onError(ErrorReason.NOT_PLAYABLE));
        } else {
            state(listener -> listener.onLoaded(id));
            if (play) play();
        }
        refresh();
    }

    @Override
    public void play() {
        if (released || videoId == null || isPlaying()) return;
        if (positionMillis >= lengthMillis) {
            positionMillis = 0;
            started = false;
        }
        run();
        if (!started) {
            started = true;
            state(PlayerStateChangeListener::onVideoStarted);
        }
        playback(PlaybackEventListener::onPlaying);
        refresh();
    }

    @Override
    public void pause() {
        if (!isPlaying()) return;
        halt();
        playback(PlaybackEventListener::onPaused);
        refresh();
    }

    @Override
    public void seekToMillis(int millis) {
        if (released || videoId == null) return;
        boolean playing = isPlaying();
        halt();
        int position = Math.max(0, Math.min(millis, lengthMillis));
        positionMillis = position;
        if (playing) run();
        playback(listener -> listener.onSeekTo(position));
    }

    @Override
    public boolean isPlaying() {
        return playingSince >= 0;
    }

    @Override
    public int getCurrentTimeMillis() {
        if (!isPlaying()) return positionMillis;
        return (int) Math.min(lengthMillis, positionMillis + SystemClock.uptimeMillis() - playingSince);
    }

    @Override
    public int getDurationMillis() {
        return lengthMillis;
    }

    @Override
    public void setShowFullscreenButton(boolean show) {
        // the stand-in has no full-screen mode
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // the stand-in has no full-screen mode
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    @Override
    public void release() {
        halt();
        released = true;
        videoId = null;
        handler.removeCallbacksAndMessages(null);
        refresh();
        if (view != null) view.player = null;
    }

    private void run() {
        playingSince = SystemClock.uptimeMillis();
        handler.postDelayed(end, lengthMillis - positionMillis);
    }

    private void halt() {
        positionMillis = getCurrentTimeMillis();
        playingSince = -1;
        handler.removeCallbacks(end);
    }

    private void ended() {
        positionMillis = lengthMillis;
        playingSince = -1;
        playback(PlaybackEventListener::onStopped);
        state(PlayerStateChangeListener::onVideoEnded);
        refresh();
    }

    private void state(Consumer<PlayerStateChangeListener> event) {
        handler.post(() -> {
            if (stateListener != null) event.accept(stateListener);
        });
    }

    private void playback(Consumer<PlaybackEventListener> event) {
        handler.post(() -> {
            if (playbackListener != null) event.accept(playbackListener);
        });
    }

    private void refresh() {
        if (view != null) {
            view.show(videoId == null ? "" : (isPlaying() ? "\u275A\u275A  " : "\u25B6  ") + videoId);
        }
    }
}
