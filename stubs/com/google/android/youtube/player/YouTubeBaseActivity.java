// STAND-IN for the YouTube Android Player API (YouTube's service): the Activity base that hosts
// YouTubePlayerViews. The stand-in player needs nothing from its activity.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Passes no lifecycle events to its player views, unlike the real base.
 */
public class YouTubeBaseActivity extends Activity {
}
