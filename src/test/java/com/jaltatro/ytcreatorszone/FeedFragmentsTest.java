/*
 * Drives MainActivity's home feed of view campaigns and its Watch time tab against campaigns
 * seeded in the database and videos registered with YouTubeStandIn. Playback is simulated by
 * moving Robolectric's main looper clock. camp seeds one campaign and open builds MainActivity.
 * play advances the clock by whole seconds, and reward reads the request the app writes for a
 * campaign key. The tests check coin labels, timer text, when a reward request appears and the
 * fields it carries.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandIn;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Home feed (view campaigns) and Watch time, reached through MainActivity. The app's
 * System.currentTimeMillis must follow Robolectric's clock as its CountDownTimer does, as on a
 * phone: hence the app's package is instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jaltatro.ytcreatorszone")
public class FeedFragmentsTest {
    private DatabaseReference db;
    private String uid;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Viewer", "viewer@example.com");
        db = FirebaseDatabase.getInstance().getReference();
    }

    /** A running campaign of another user: Run/<view|time>/<key> = cpc, its All record, its video on YouTube. */
    private void camp(String type, String key, int cpc, int watchTime) {
        // The video id starts two characters after the first underscore: for "100_1vidA" the
        // underscore is at index 3, so substring(5) gives "vidA".
        String videoId = key.substring(key.indexOf('_') + 2);
        Map<String, Object> all = new HashMap<>();
        all.put("videoId", videoId);
        all.put("uid", "owner");
        all.put("count", "10");
        all.put("watchTime", "" + watchTime);
        // Any type other than "view" is stored as campType "4", the type that Watch time rewards
        // report.
        all.put("campType", type.equals("view") ? "1" : "4");
        all.put("status", "Running");
        all.put("clicks", "0");
        all.put("cpc", "" + cpc);
        all.put("videoKey", key);
        // Run lists only the cpc per key under its type, while All keeps the full record with its
        // numbers as strings.
        db.child("CampData/Run/" + type + "/" + key).setValue(cpc);
        db.child("CampData/All/" + key).setValue(all);
        // Registers the video with YouTubeStandIn so the player can load it.
        YouTubeStandIn.addVideo(videoId, 600_000);
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A zero-second idle runs what is already due without moving the clock.
        play(0);
    }

    private void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Null until the app writes a reward request for that campaign key.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> reward(String key) {
        return (Map<String, Object>) Host.value("ServerRequest/Reward/" + uid + "/" + key);
    }

    /**
     * vidB pays the most, but this user has already watched it, so the feed starts with vidA, the
     * highest remaining cpc. Its 30 s pays 4 / 2 = 2 coins.
     */
    @Test
    public void homeFeedPlaysHighestUnwatchedViewCampaignRewardsAndMovesOn() {
        camp("view", "100_1vidA", 4, 30);
        camp("view", "101_1vidB", 6, 30);
        camp("view", "102_1vidC", 2, 90);
        db.child("WatchHistory/1vidB/" + uid).setValue("0");
        open();
        assertEquals("2", text(R.id.coins_count)); // vidA: 30 s pays cpc / 2
        assertEquals("00:30", text(R.id.timer));
        assertNull(reward("100_1vidA"));

        // One second past the 30 s watch time, so the countdown has ended and the request must be
        // written.
        play(31);
        Map<String, Object> r = reward("100_1vidA");
        // Whole numbers come back from the database as Long, while the fields copied from the All
        // record stay strings.
        assertEquals(4L, r.get("cpc"));
        assertEquals("10", r.get("count"));
        assertEquals("1", r.get("type"));
        assertEquals("1vidA", r.get("id"));
        assertEquals("30", r.get("watchTime"));
        assertEquals(GetTimeAgo.getDateKey(), r.get("date"));
        assertEquals("3", text(R.id.coins_count)); // next, vidC: 90 s pays 90 / 30 * cpc / 2

        // Skipping the last campaign leaves none, so no_videos shows and vidC earns nothing.
        main.findViewById(R.id.skip).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_videos).getVisibility());
        assertNull(reward("102_1vidC"));
    }

    /**
     * vidB shows its full cpc of 8 because 45 s is under 60 s. After the skip, vidA plays and is
     * paused, and its countdown runs out while paused. That gives an "Error" toast and no reward
     * until 31 s are played after resuming.
     */
    @Test
    public void homeFeedPauseNearTheEndGivesNoRewardUntilTheFullTimeIsPlayed() {
        camp("view", "100_1vidA", 4, 30);
        camp("view", "101_1vidB", 8, 45);
        open();
        assertEquals("8", text(R.id.coins_count)); // under 60 s pays cpc
        main.findViewById(R.id.skip).performClick();
        play(26);
        assertEquals("2", text(R.id.coins_count)); // skipped to vidA
        clickPlayer();
        play(10); // the last 5 s run out while paused: not enough watched
        assertNull(reward("100_1vidA"));
        assertEquals("Error", ShadowToast.getTextOfLatestToast().toString());
        clickPlayer();
        play(31);
        assertEquals("1vidA", reward("100_1vidA").get("id"));
    }

    private void clickPlayer() { // the player's play/pause button
        ((ViewGroup) main.findViewById(R.id.youtube_fragment)).getChildAt(0).performClick();
        // Runs due tasks without moving the clock, so the click itself adds no played time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** YouTube missing on the phone: both feeds show "no videos" and the app's data stays. */
    @Test
    public void aPlayerThatFailsToStartLeavesTheAppsDataAlone() {
        // Makes the player fail to initialize for this test.
        YouTubeStandIn.setInitializationResult(YouTubeInitializationResult.SERVICE_MISSING);
        camp("view", "100_1vidA", 4, 30);
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_videos).getVisibility());
        main.findViewById(R.id.time).performClick();
        play(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_videos).getVisibility());
        // The failure path must not clear the app's user data.
        assertFalse(shadowOf(main.getSystemService(ActivityManager.class)).isApplicationUserDataCleared());
    }

    /**
     * A 180 s campaign at cpc 3 shows 180 / 60 * 3 = 9 coins. Each full minute played rewrites the
     * request for the same key with rewardCount one higher, and after the third minute the
     * campaign is used up.
     */
    @Test
    public void watchTimeSendsOneRewardRequestPerMinutePlayed() {
        camp("time", "200_4vidT", 3, 180);
        open();
        main.findViewById(R.id.time).performClick();
        play(0);
        assertEquals("3/60 Sec = 9", text(R.id.coins_count));
        assertEquals("03:00", text(R.id.timer));

        play(58);
        // 58 s is short of the first minute, so no request exists yet.
        assertNull(reward("200_4vidT"));
        play(3);
        Map<String, Object> r = reward("200_4vidT");
        assertEquals(1L, r.get("rewardCount"));
        assertEquals(3L, r.get("cpc"));
        assertEquals("4", r.get("type"));
        assertEquals("4vidT", r.get("id"));
        assertEquals("60", r.get("watchTime"));
        assertEquals("3/60 Sec = 3", text(R.id.coins_count));
        play(60);
        assertEquals(2L, reward("200_4vidT").get("rewardCount"));
        play(60);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_videos).getVisibility());
    }
}
