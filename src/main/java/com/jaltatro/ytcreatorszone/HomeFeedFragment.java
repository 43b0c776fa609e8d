/*
 * Plays campaign videos from a Firebase Realtime Database in an embedded YouTube player, measures
 * how long the user actually plays each one, and writes a reward request once the required watch
 * time is reached. loadNextVideo picks the highest-valued entry under CampData/Run/view below the
 * previous one, skips entries the user already has in WatchHistory by calling itself again, and
 * passes the CampData/All record to setVideoData. setVideoData resets the per-video counters,
 * computes the displayed coins and countdown length, then loads or cues the video according to the
 * autoplay switch. The player listeners start the countdown on play and add each finished play
 * interval to totalViewedTime; the countdown's onFinish compares that total with the required
 * watch time and either calls giveRewards or puts the countdown back to full length. All of this
 * state lives in fields shared by these callbacks.
 */
package com.jaltatro.ytcreatorszone;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

public class HomeFeedFragment extends Fragment {

    /**
     * Created in onCreateView and attached to the player after initialization; updateText also
     * reads their state strings.
     */
    private MyPlayerStateChangeListener playerStateChangeListener;
    private MyPlaybackEventListener playbackEventListener;
    TextView coinsCount, timer;
    private TextView noVideosAvailable;
    private RelativeLayout processLayout;
    private ProgressBar progressBar;
    private Button skipButton;
    private SwitchMaterial autoPlay;
    private LinearLayout coinLayout;
    /**
     * Null until initialization succeeds, and set back to null after release or a service
     * disconnection, so most uses check it first.
     */
    private YouTubePlayer player;
    /**
     * Replaced by every startTimer call; the listeners cancel it only while more than 5 seconds
     * remain.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left on the countdown, set from the watch time in setVideoData and overwritten
     * on every tick, so a later startTimer resumes from what remains instead of the full length.
     */
    private long timerlimit = 0;
    boolean isPlaying = false;
    /**
     * A non-zero startTime marks an open play interval; each place that closes one adds endTime
     * minus startTime to totalViewedTime and sets startTime back to 0, so an interval is never
     * counted twice.
     */
    long startTime = 0, endTime = 0;
    /**
     * Milliseconds actually spent playing the current video, summed over all closed intervals.
     */
    long totalViewedTime = 0;
    int rewardCoins = 0;
    /**
     * 1 while the current video may still be rewarded and 2 once giveRewards has run; onFinish
     * acts only while it is 1, and setVideoData sets it back to 1.
     */
    int isRewarded = 1;
    /**
     * The video being shown, null until the first setVideoData; the skip button and giveRewards
     * continue the list from its key and cpc.
     */
    VideoData finalVideoData;

    public HomeFeedFragment() {
    }

    HomeFeedFragment(Context context, DrawerLayout drawer) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_feed, container, false);

        coinsCount = view.findViewById(R.id.coins_count);
        timer = view.findViewById(R.id.timer);

        noVideosAvailable = view.findViewById(R.id.no_videos);
        processLayout = view.findViewById(R.id.process_layout);
        progressBar = view.findViewById(R.id.process_bar);
        skipButton = view.findViewById(R.id.skip);
        autoPlay = view.findViewById(R.id.autoplay);
        coinLayout = view.findViewById(R.id.coinLayout);

        playerStateChangeListener = new MyPlayerStateChangeListener();
        playbackEventListener = new MyPlaybackEventListener();
        YouTubePlayerSupportFragmentX playerFragment = YouTubePlayerSupportFragmentX.newInstance();

        // The player fragment is placed as a child fragment in the R.id.youtube_fragment
        // container, so it is owned by this fragment.
        getChildFragmentManager().beginTransaction().add(R.id.youtube_fragment, playerFragment).commit();


        // To Load next Video
        skipButton.setOnClickListener(v -> {
            // Continues the walk down the list from the current video; cpc is parsed as a double,
            // so a non-numeric value throws. With no video yet, the list is read again from the
            // top.
            if (finalVideoData != null)
                loadNextVideo(finalVideoData.getVideoKey(), Double.parseDouble(finalVideoData.cpc));
            else
                loadNextVideo("none", 0);

        });


        // The first video is requested only from the success callback, because loadNextVideo's
        // results need a ready player to load or cue into.
        playerFragment.initialize(getString(R.string.google_api_key), new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                                                boolean wasRestored) {

                // Listeners are attached and the first video loaded only on a fresh
                // initialization; a restored player leaves the field as it was.
                if (!wasRestored) {

                    player = youTubePlayer;
                    player.setShowFullscreenButton(false);
                    player.setFullscreen(false);

                    player.setPlayerStateChangeListener(playerStateChangeListener);
                    player.setPlaybackEventListener(playbackEventListener);
                    loadNextVideo("none", 0);

                }

            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

                // Initialization failure shows the empty-list panel with the spinner hidden.
                processLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                noVideosAvailable.setVisibility(View.VISIBLE);
            }
        });


        return view;


    }

    /**
     * On KitKat and later asks ActivityManager to erase all of the app's user data; on older
     * versions runs the pm clear shell command for this package. Any exception is printed and
     * swallowed.
     */
    private void clearAppData() {

        try {

            // clearing app data
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ((ActivityManager) requireActivity().getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {
                String packageName = requireContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear " + packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call shows the loading state and then runs three chained single reads: the next
     * Run/view entry, the user's WatchHistory for it, and its full record under All. Only the last
     * step ends the loading state on success.
     */
    private void loadNextVideo(String lastKey, double cpc) {
        noVideosAvailable.setVisibility(View.GONE);
        processLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);


        DatabaseReference mref = FirebaseDatabase.getInstance().getReference().child("CampData");
        // orderByValue().limitToLast(1) returns the entry with the highest value, ties broken by
        // key. endBefore(cpc, lastKey) keeps only entries ordered before that value and key pair,
        // so repeated calls walk downward. Example: a=5, b=8, c=8 gives c first, then
        // endBefore(8,"c") gives b, then endBefore(8,"b") gives a.
        Query query = (lastKey.equals("none")) ? mref.child("Run/view").orderByValue().limitToLast(1) : mref.child("Run/view").orderByValue().endBefore(cpc, lastKey).limitToLast(1);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // An empty result means every remaining entry was passed, so the else branch shows
                // the empty panel.
                if (snapshot.exists() && snapshot.getValue() != null) {
                    // limitToLast(1) means this loop runs at most once.
                    for (DataSnapshot runEntry : snapshot.getChildren()) {


                        // Without a signed-in user the callback returns and the loading state
                        // stays on screen.
                        if (FirebaseAuth.getInstance().getCurrentUser() == null)
                            return;
                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                        // The video id is the part of the key after the first underscore, e.g.
                        // "abc_XYZ" gives "XYZ"; a key with no underscore gives indexOf -1, so the
                        // whole key is used.
                        String videoIdKey = runEntry.getKey().substring(runEntry.getKey().indexOf("_") + 1);
                        Log.w("TAG", "Video Id: " + videoIdKey);
// Reconfirm With WatchHistory ,If User watched video before.
                        FirebaseDatabase.getInstance().getReference().child("/WatchHistory/" + videoIdKey + "/" + uid)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                                        // No history record for this user means the video was not
                                        // watched, so its full campaign record is read.
                                        if (!snapshot.exists() || snapshot.getValue() == null) {

                                            Log.w("TAG", " video Available: " + runEntry.getKey());
                                            mref.child("All").child(runEntry.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                    // Only a record with children becomes a VideoData;
                                                    // an empty record leaves the loading state showing.
                                                    if (snapshot.hasChildren()) {
                                                        // Send this video to Player
                                                        VideoData videoData = new VideoData(snapshot);

                                                        Log.w("TAG", " cue video  : " + videoData.getVideoId());
                                                        setVideoData(videoData);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError error) {

                                                    processLayout.setVisibility(View.VISIBLE);
                                                    progressBar.setVisibility(View.GONE);
                                                    noVideosAvailable.setVisibility(View.VISIBLE);

                                                    try {
                                                        Toasty.error(requireContext(), "Error", Toast.LENGTH_SHORT).show();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }


                                                }
                                            });
                                        } else {
                                            Log.w("TAG", " video  not Available: " + runEntry.getKey());
                                            // Already watched: recurse from this entry's key and
                                            // value, which must parse as a double, to fetch the
                                            // next lower entry.
                                            loadNextVideo(runEntry.getKey(), Double.parseDouble(runEntry.getValue().toString()));
                                        }

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                        processLayout.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        noVideosAvailable.setVisibility(View.VISIBLE);

                                        try {
                                            Toasty.error(requireContext(), "Error", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });


                    }


                } else {
                    Log.w("TAG", " No Video Available");
                    processLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    noVideosAvailable.setVisibility(View.VISIBLE);

                    // Releasing the player here means later setVideoData calls cannot load
                    // anything, since every player call there is guarded by a null check.
                    if (player != null) {
                        player.release();
                        player = null;
                    }


                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                // A failed Run/view read ends in the same empty panel plus an error toast; the
                // toast is wrapped because requireContext throws once the fragment is detached.
                processLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                noVideosAvailable.setVisibility(View.VISIBLE);

                try {
                    Toasty.error(requireContext(), "Error", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void setVideoData(VideoData finalVideoData) {

        // Multiplier read as a string from the "Settings" preferences; a missing or non-numeric
        // value leaves it at 1.
        int coinOffer = 1;
        try {
            coinOffer = Integer.parseInt(requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("coinOffer", "1"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counters must be reset before the new video plays, or time and reward state from the
        // previous video would count toward this one.
        totalViewedTime = 0;
        startTime = 0;
        endTime = 0;
        isRewarded = 1;
        this.finalVideoData = finalVideoData;
        processLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noVideosAvailable.setVisibility(View.GONE);

        Log.w("TAG", "finalVideoData.getWatchTime() : " + finalVideoData.getWatchTime());

        // Watch time is in seconds. Example with cpc 10: 20 s gives 10/2 = 5, 45 s gives 10, 90 s
        // gives (90/30)*10/2 = 15; integer division makes 75 s give 2*10/2 = 10.
        if (Integer.parseInt(finalVideoData.getWatchTime()) <= 30)
            rewardCoins = ((Integer.parseInt(finalVideoData.getCpc())) / 2);
        else if (Integer.parseInt(finalVideoData.getWatchTime()) < 60)
            rewardCoins = ((Integer.parseInt(finalVideoData.getCpc())));
        else
            rewardCoins = (((Integer.parseInt(finalVideoData.getWatchTime()) / 30) * (Integer.parseInt(finalVideoData.getCpc()))) / 2);


        // With coinOffer 2, the 15 coins above show as 30.
        rewardCoins = (rewardCoins * coinOffer);

        coinsCount.setText(String.valueOf((rewardCoins)));
        // Seconds to milliseconds, e.g. 45 becomes 45000, shown at once as the full countdown.
        timerlimit = Integer.parseInt(finalVideoData.getWatchTime()) * 1000;
        getTimeInMinutes(timerlimit);

        // loadVideo starts playback on its own, while cueVideo waits for the user to press play;
        // either way onPlaying starts the countdown.
        if (autoPlay.isChecked()){

            Log.w("TAG", "1 isChecked : " + autoPlay.isChecked());

            if (player != null) {
                player.loadVideo(finalVideoData.getVideoId());
            }

        }
        else{
            Log.w("TAG", "2 isChecked : " + autoPlay.isChecked());

            if (player != null) {
                player.cueVideo(finalVideoData.getVideoId());
            }

        }



    }

    /**
     * Formats milliseconds as m:ss or h:mm:ss. Example: 45000 gives "00:45"; 3725000 gives 62
     * minutes, so hours 1 and "1:02:05".
     */
    private void getTimeInMinutes(long timerlimit) {
        String text;
        int hours;
        int mins = (int) (timerlimit / 60000);
        int secs = (int) (timerlimit % 60000) / 1000;
        if (mins >= 60) {
            hours = mins / 60;
            mins = mins % 60;
            text = (mins < 10) ? (hours + ":0" + mins) : (hours + ":" + mins);
            text = (secs < 10) ? (text + ":0" + secs) : (text + ":" + secs);
        } else {
            text = (mins < 10) ? ("0" + mins) : ("" + mins);
            text = (secs < 10) ? (text + ":0" + secs) : (text + ":" + secs);
        }

        if (timer != null) {
            timer.setText(text);
        }
        Log.w("TAG", "getTimeInMinutes time: " + text);

    }

    private void startTimer() {
        // Cancelling first keeps only one countdown running, since onPlaying calls this every time
        // playback resumes.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Clears the check icon left by a finished previous countdown.
        timer.setBackgroundResource(R.color.colorTransparent);
        countDownTimer = new CountDownTimer(timerlimit, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Saving the remaining time lets a pause followed by onPlaying continue from here
                // instead of restarting.
                timerlimit = millisUntilFinished;

                String text;
                int hours, mins, secs;
                mins = (int) (timerlimit / 60000);
                secs = (int) (timerlimit % 60000) / 1000;
                if (mins >= 60) {
                    hours = mins / 60;
                    mins = mins % 60;
                } else
                    hours = 0;

                String minText = (mins < 10) ? ("0" + mins) : ("" + mins);
                String secText = (secs < 10) ? ("0" + secs) : ("" + secs);

                // Example: 125000 ms gives mins 2, secs 5, so "02:05"; the hour part appears only
                // from 60 minutes up.
                text = (hours > 0) ? (hours + ":" + minText + ":" + secText) : (minText + ":" + secText);
                try {
                    timer.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.w("VIDEOTIME", " TIME:    total time watched : " + totalViewedTime / 1000);

                // On the last tick under one second the text is replaced by the check icon.
                if (timerlimit < 1000) {
                    timer.setBackgroundResource(R.drawable.ic_done_black_24dp);
                    timer.setText("   ");
                }

            }

            @Override
            public void onFinish() {


                // Runs only once per video, since giveRewards sets isRewarded to 2.
                if (isRewarded == 1) {
                    // Closes a still-open play interval so the check sees all played time.
                    if (startTime != 0) {
                        endTime = System.currentTimeMillis();
                        totalViewedTime = totalViewedTime + (endTime - startTime);
                        startTime = 0;
                        endTime = startTime;
                    }


                    Log.w("VIDEOTIME", " TIME:    total time watched : " + totalViewedTime / 1000);
                    // check is User viewed the minimum or required watch time of a video.
                    if ((totalViewedTime / 1000) >= (Integer.parseInt(finalVideoData.getWatchTime()) - 3)) {
                        // Now Give Reward to the user
                        giveRewards();
                    } else {
                        //Resume watching this video from starting...
                        timerlimit = (Integer.parseInt(finalVideoData.getWatchTime())) * 1000;
                        // startTimer followed at once by cancel puts the full countdown back in
                        // place but stopped; it runs again on the next onPlaying. totalViewedTime
                        // is kept.
                        startTimer();
                        countDownTimer.cancel();


                        // Example with a 30 s watch time: under 25 s shows the warning, while 25
                        // or 26 s shows the plain error.
                        if ((totalViewedTime / 1000) < (Integer.parseInt(finalVideoData.getWatchTime()) - 5))
                        Toasty.error(requireActivity(), "Don't be Smart, You will be blocked.", Toast.LENGTH_LONG, true).show();
                        else
                            Toasty.error(requireActivity(), "Error", Toast.LENGTH_LONG, true).show();

                    }
                }


            }
        }.start();
    }

    /**
     * Sends the reward request for the current video, then moves on to the next one on success.
     */
    private void giveRewards() {


        int coinOffer = 1;
        try {
            coinOffer = Integer.parseInt(requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("coinOffer", "1"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before the write so a second countdown finish for this video cannot send another
        // request.
        isRewarded = 2;
        // The request is keyed by user id and video key, so a repeat for the same pair overwrites
        // the earlier record.
        DatabaseReference mref = FirebaseDatabase.getInstance().getReference().child("ServerRequest/Reward").child(FirebaseAuth.getInstance().getUid()).child(finalVideoData.getVideoKey());

        Map<String, Object> details = new HashMap<>();
        // The reward sent is the cpc times the same multiplier used in setVideoData.
        details.put("cpc", (Integer.parseInt(finalVideoData.getCpc()) * coinOffer));
        details.put("count", finalVideoData.getCount());
        details.put("type", finalVideoData.getCampType());
        details.put("id", "1" + finalVideoData.getVideoId());
        details.put("watchTime", finalVideoData.getWatchTime());
        details.put("date", GetTimeAgo.getDateKey());
        mref.setValue(details).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                try {
                    // On success the check icon is shown, the toast text depends on the "verify"
                    // setting, and the list continues below the current video. Exceptions, such as
                    // requireContext on a detached fragment, are printed and swallowed.
                    if (task.isSuccessful()) {

                        timer.setBackgroundResource(R.drawable.ic_done_black_24dp);
                        timer.setText("   ");
                        if (requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("verify", "false").equals("true"))
                            Toasty.success(requireContext(), "Rewarded", Toast.LENGTH_LONG, true).show();
                        else
                            Toasty.success(requireContext(), "Viewed", Toast.LENGTH_LONG, true).show();

                        loadNextVideo(finalVideoData.getVideoKey(), Double.parseDouble(finalVideoData.cpc));

                    } else {

                        Toasty.error(requireContext(), "Request not Sent, Sorry for inconvenience", Toast.LENGTH_LONG, true).show();

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }


            }
        });


    }

    /**
     * Does nothing, so every log call below only builds its string.
     */
    private void log(String message) {
    }

    private void updateText() {

        // Writes the current player, playback and buffering state strings from both listeners to
        // Logcat.
        Log.w("TAG", String.format("Current state: %s %s %s", playerStateChangeListener.playerState,
                playbackEventListener.playbackState, playbackEventListener.bufferingState));
    }

    /**
     * Example: 3725000 gives "1:02:05"; 65000 gives "01:05" with no hour part.
     */
    @SuppressLint("DefaultLocale")
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
    }

    /**
     * Returns "(current/duration)", or an empty string with no player.
     */
    private String getTimesText() {
        if (player != null) {

            int currentTimeMillis = player.getCurrentTimeMillis();
            return String.format("(%s/%s)", formatTime(currentTimeMillis), formatTime(player.getDurationMillis()));
        }
        return "";
    }

    /**
     * Tracks play intervals: onPlaying opens one and starts the countdown, while buffering, stop,
     * pause and seek close it and pause the countdown.
     */
    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
        String playbackState = "NOT_PLAYING";
        String bufferingState = "";


        @Override
        public void onPlaying() {

            // Opens a play interval; startTimer continues from the remaining timerlimit.
            startTime = System.currentTimeMillis();
            endTime = startTime;
            isPlaying = true;
            playbackState = "PLAYING";
            startTimer();
            updateText();

            Log.w("PLAY", "PLAYING");
            log("\tPLAYING " + getTimesText());
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            bufferingState = (isBuffering ? "(BUFFERING)" : "");
            updateText();
            isPlaying = false;

            // Only cancelled while more than 5 s remain; in the last 5 s the countdown keeps
            // running to onFinish even while buffering, but the stalled time is not added to
            // totalViewedTime.
            if (countDownTimer != null && timerlimit > 5000)
                countDownTimer.cancel();

            if (startTime != 0) {
                endTime = System.currentTimeMillis();
                totalViewedTime = totalViewedTime + (endTime - startTime);
                startTime = 0;
            }


            log("\t\t" + (isBuffering ? "BUFFERING " : "NOT BUFFERING ") + getTimesText());
        }

        @Override
        public void onStopped() {
            playbackState = "STOPPED";

            if (countDownTimer != null && timerlimit > 5000)
                countDownTimer.cancel();
            if (startTime != 0) {
                endTime = System.currentTimeMillis();
                totalViewedTime = totalViewedTime + (endTime - startTime);
                startTime = 0;
            }

            updateText();
            log("\tSTOPPED");
        }

        @Override
        public void onPaused() {
            playbackState = "PAUSED";
            if (countDownTimer != null && timerlimit > 5000)
                countDownTimer.cancel();

            if (startTime != 0) {
                endTime = System.currentTimeMillis();
                totalViewedTime = totalViewedTime + (endTime - startTime);
                startTime = 0;
            }
            updateText();
            log("\tPAUSED " + getTimesText());
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            log(String.format("\tSEEKTO: (%s/%s)", formatTime(newPositionMillis), formatTime(player.getDurationMillis())));

            // A seek closes the current interval, so time skipped by seeking is not counted as
            // watched.
            if (startTime != 0) {
                endTime = System.currentTimeMillis();
                totalViewedTime = totalViewedTime + (endTime - startTime);
                startTime = 0;
            }

            if (countDownTimer != null && timerlimit > 5000)
                countDownTimer.cancel();
        }
    }

    /**
     * Records the player's state for logging, pauses the countdown while a new video loads, and
     * reports playback errors.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        String playerState = "UNINITIALIZED";

        @Override
        public void onLoading() {
            playerState = "LOADING";
            updateText();


            // A new video loading stops the old countdown, unless 5 s or less remain.
            if (countDownTimer != null && timerlimit > 5000)
                countDownTimer.cancel();
            log(playerState);
        }

        @Override
        public void onLoaded(String videoId) {
            playerState = String.format("LOADED %s", videoId);

            // With autoplay on, play is called as soon as the video is loaded.
            if (player != null && autoPlay.isChecked())
            {
                Log.w("TAG", "3 isChecked : " + autoPlay.isChecked());
                player.play();
            }
            else
            {
                Log.w("TAG", "4 isChecked : " + autoPlay.isChecked());
            }


            updateText();
            log(playerState);

        }

        @Override
        public void onAdStarted() {
            playerState = "AD_STARTED";
            updateText();
            log(playerState);
        }

        @Override
        public void onVideoStarted() {
            playerState = "VIDEO_STARTED";
            updateText();
            Log.w("PLAY", "VIDEO_STARTED");
            isPlaying = true;
            log(playerState);
        }

        @Override
        public void onVideoEnded() {
            playerState = "VIDEO_ENDED";
            updateText();
            isPlaying = false;

            // Ending the video with more than 5 s of countdown left stops the countdown and tells
            // the user to watch again.
            if (countDownTimer != null && timerlimit > 5000) {
                countDownTimer.cancel();
                Toasty.warning(requireActivity(), "Resume watching this video from starting...", Toast.LENGTH_SHORT, true).show();
            }

            log(playerState);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            // Unlike the other callbacks, an error cancels the countdown however little time is
            // left.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            if (startTime != 0) {
                endTime = System.currentTimeMillis();
                totalViewedTime = totalViewedTime + (endTime - startTime);
                startTime = 0;
            }
            playerState = "ERROR (" + reason + ")";

            // Only these two reasons are written to the database, and only when a video has been
            // set.
            if (String.valueOf(reason).equals("BLOCKED_FOR_APP") || String.valueOf(reason).equals("NOT_PLAYABLE")) {
                if (finalVideoData != null)
                    updateVideoStatus(finalVideoData.getVideoKey(), reason);
            }

            if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                // When this error occurs the player is released and can no longer be used.
                player = null;

            }
            updateText();
            log(playerState);
        }


    }

    /**
     * The Error/NOT_PLAYABLE path is used only for NOT_PLAYABLE with a known user id; every other
     * call writes "1" under Error/BLOCKED_FOR_APP, keyed by video key and user id.
     */
    private void updateVideoStatus(String vidkey, YouTubePlayer.ErrorReason reason) {
        if (String.valueOf(reason).equals("NOT_PLAYABLE") && FirebaseAuth.getInstance().getUid() != null)
            FirebaseDatabase.getInstance().getReference().child("Error/NOT_PLAYABLE").child(vidkey).child(FirebaseAuth.getInstance().getUid()).setValue("1").addOnCompleteListener(task -> {
            });
        else
            FirebaseDatabase.getInstance().getReference().child("Error/BLOCKED_FOR_APP").child(vidkey).child(FirebaseAuth.getInstance().getUid()).setValue("1").addOnCompleteListener(task -> {
            });
    }


    @Override
    public void onDestroy() {
        // Stops the countdown and releases the player so neither outlives the fragment.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

}
