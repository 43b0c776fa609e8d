// STAND-IN for the YouTube Android Player API (YouTube's service): why initialize() failed. The
// service fails when the YouTube app is missing, out of date or disabled, which the user can mend.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public enum YouTubeInitializationResult {
    /**
     * Fewer values than the real enum, which also has e.g. DEVELOPER_KEY_INVALID.
     */
    SUCCESS, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED, NETWORK_ERROR, INTERNAL_ERROR;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED;
    }

    /** A dialog offering the mend; its result comes to the activity's onActivityResult with requestCode. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        if (!isUserRecoverableError()) return null;
        boolean disabled = this == SERVICE_DISABLED;
        Intent mend = disabled
                ? new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + YouTubeIntents.YOUTUBE_PACKAGE))
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YouTubeIntents.YOUTUBE_PACKAGE));
        String state = this == SERVICE_MISSING ? "missing" : disabled ? "disabled" : "out of date";
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs the YouTube app, which is " + state + " on this device.")
                .setPositiveButton(disabled ? "Enable YouTube" : this == SERVICE_MISSING ? "Get YouTube" : "Update YouTube",
                        (dialog, which) -> activity.startActivityForResult(mend, requestCode))
                .create();
    }
}
