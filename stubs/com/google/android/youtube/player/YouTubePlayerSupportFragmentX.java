// STAND-IN for the YouTube Android Player API (YouTube's service): the player as an androidx
// Fragment whose view is a YouTubePlayerView. initialize() may come before the fragment is attached.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {
    private StandInPlayer player;

    public static YouTubePlayerSupportFragmentX newInstance() {
        return new YouTubePlayerSupportFragmentX();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YouTubePlayerView view = new YouTubePlayerView(inflater.getContext());
        if (player != null && !player.released) player.showIn(view);
        return view;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (player == null || player.released) {
            player = new StandInPlayer();
            if (getView() != null) player.showIn((YouTubePlayerView) getView());
        }
        player.initialized(this, listener);
    }

    @Override
    public void onDestroy() {
        if (player != null) player.release();
        super.onDestroy();
    }
}
