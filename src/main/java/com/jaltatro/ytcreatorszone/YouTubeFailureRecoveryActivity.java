package com.jaltatro.ytcreatorszone;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of activities with a YouTube player: when the player fails to initialize it offers the
 * user's mend (install, update or enable YouTube) and initializes again on return, otherwise it
 * tells the error.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * Ties the recovery dialog's result to the retry in onActivityResult.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, "Error initializing the YouTube player: " + errorReason, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retries whatever the result code, so a problem the user left unmended ends up back
            // in onInitializationFailure.
            getYouTubePlayerProvider().initialize(getString(R.string.google_api_key), this);
        }
    }

    /**
     * The player view or fragment whose initialize is repeated after recovery.
     */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
