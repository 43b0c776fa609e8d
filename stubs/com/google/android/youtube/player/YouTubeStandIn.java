// STAND-IN for the YouTube Android Player API (YouTube's service): what the service knows. Only a
// test's or the start command's call puts videos here; the players and thumbnails answer from it.
package com.google.android.youtube.player;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class YouTubeStandIn {
    private static final Map<String, Integer> videos = Collections.synchronizedMap(new HashMap<>());
    private static volatile YouTubeInitializationResult initializationResult =
            YouTubeInitializationResult.SUCCESS;

    private YouTubeStandIn() {
    }

    /** Makes a video known to YouTube with its length: it plays and its thumbnail loads. */
    public static void addVideo(String videoId, int lengthMillis) {
        videos.put(videoId, lengthMillis);
    }

    /** What initialize() of a player or thumbnail answers from now on (SUCCESS until set). */
    public static void setInitializationResult(YouTubeInitializationResult result) {
        initializationResult = result;
    }

    /** Forgets every video and answers initialize() with SUCCESS again. */
    public static void reset() {
        videos.clear();
        initializationResult = YouTubeInitializationResult.SUCCESS;
    }

    /** The length of a known video, or null when YouTube has no such video. */
    static Integer lengthOf(String videoId) {
        return videos.get(videoId);
    }

    static YouTubeInitializationResult initializationResult() {
        return initializationResult;
    }
}
