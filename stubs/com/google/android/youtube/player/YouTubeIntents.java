// STAND-IN for the YouTube Android Player API (YouTube's service): intents for the YouTube app.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class YouTubeIntents {
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    /** The installed YouTube app's version name, or null when it is not installed. */
    public static String getInstalledYouTubeVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId,
                                                          boolean forceFullscreen, boolean finishOnEnd) {
        return view("https://www.youtube.com/watch?v=" + videoId)
                .putExtra("force_fullscreen", forceFullscreen)
                .putExtra("finish_on_ended", finishOnEnd);
    }

    public static Intent createChannelIntent(Context context, String channelId) {
        return view("https://www.youtube.com/channel/" + channelId);
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(YOUTUBE_PACKAGE);
    }
}
