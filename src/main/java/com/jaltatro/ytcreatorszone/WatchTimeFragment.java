/*
 * Plays campaign videos one at a time in an embedded YouTube player and credits the signed-in user
 * with coins for watching them. loadNextVideo queries the realtime database for the highest-valued
 * entry under CampData/Run/time and skips entries the user already has in WatchHistory. It then
 * hands the campaign record to setVideoData, which resets the per-video counters, computes the
 * reward and timer length, and loads or cues the video. Playback callbacks start and cancel a
 * CountDownTimer and add up real playing time. At each 60-second checkpoint the viewed time is
 * checked before giveRewards writes a request. When the countdown finishes, the next lower-valued
 * entry is loaded.
 */
package com.jaltatro.ytcreatorszone;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

/**
 * The fields below are shared state between the database callbacks, the countdown and both player
 * listeners. setVideoData must run before the timer or reward code reads finalVideoData.
 */
public class WatchTimeFragment extends Fragment {


    private LinearLayout coinLayout;
    TextView coinsCount;
    TextView timer;
    private TextView noVideosAvailable;

    private RelativeLayout processLayout;
    private ProgressBar progressBar;
    private Button skipButton;

    private SwitchMaterial autoPlay;

    private YouTubePlayer player;
    private MyPlayerStateChangeListener playerStateChangeListener;
    private MyPlaybackEventListener playbackEventListener;



    /**
     * Milliseconds left on the countdown. It starts at watch time * 1000 and is overwritten on
     * every tick, so a timer restarted after a pause resumes from where it stopped rather than
     * from the full length.
     */
    private long timerlimit = 0;
    private CountDownTimer countDownTimer;
    boolean isPlaying = false;

    /**
     * A startTime of 0 means no playing segment is being measured. Each pause, buffer, stop, seek
     * or error adds now minus startTime to totalViewedTime and sets startTime back to 0.
     */
    long startTime = 0;
    long endTime = 0;
    long totalViewedTime = 0;
    VideoData finalVideoData;
    int rewardCoins = 0;

    /**
     * giveRewards sets this to 2 so repeated ticks don't send again, and a delayed handler sets it
     * back to 1 five seconds after the write completes.
     */
    int isRewarded = 1; //1=not Rewarded, 2=already Rewarded.

    /**
     * This is compared against the remaining countdown seconds. It starts at watch time minus 60
     * and drops by 60 after each successful reward. For a 180-second video, rewards fire when 120,
     * 60 and then 0 seconds remain.
     */
    private int nextReward=60; //time in seconds for the next reward
    /**
     * Sent with each reward request and incremented only after a successful write; setVideoData
     * resets it to 1.
     */
    private int rewardCount=1; //total reward number


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are looked up once here, and the listeners and callbacks below use these fields
        // for the rest of the fragment's life.
        View root = inflater.inflate(R.layout.fragment_watch_time, container, false);

        coinsCount = root.findViewById(R.id.coins_count);
        timer = root.findViewById(R.id.timer);

        noVideosAvailable = root.findViewById(R.id.no_videos);
        processLayout = root.findViewById(R.id.process_layout);
        progressBar = root.findViewById(R.id.process_bar);

        skipButton = root.findViewById(R.id.skip);

        autoPlay = root.findViewById(R.id.autoplay);
        coinLayout = root.findViewById(R.id.coinLayout);

        // Both listeners are created before the player exists and are attached in
        // onInitializationSuccess.
        playerStateChangeListener = new MyPlayerStateChangeListener();
        playbackEventListener = new MyPlaybackEventListener();

        // The player fragment is placed in the youtube_fragment container; initialize below
        // completes asynchronously and only then is a video requested.
        YouTubePlayerSupportFragmentX playerFragment = YouTubePlayerSupportFragmentX.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.youtube_fragment, playerFragment).commit();


        // Passing the current key and cpc makes the query continue below the current entry; before
        // any video is set it starts again from the top.
        skipButton.setOnClickListener(view -> {
            if (finalVideoData != null) {
                loadNextVideo(finalVideoData.getVideoKey(), Double.parseDouble(finalVideoData.cpc));
            } else {
                loadNextVideo("none", 0.0);
            }
        });


        //Initializing youtube player
        playerFragment.initialize(getString(R.string.google_api_key),
                new YouTubePlayer.OnInitializedListener() {

                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                        YouTubePlayer player, boolean wasRestored) {
                        // Only a freshly initialised player is stored, configured and given its
                        // first video; on a restored player the player field is not set on this
                        // path.
                        if (!wasRestored) {

                            WatchTimeFragment.this.player = player;

                            WatchTimeFragment.this.player.setShowFullscreenButton(false);
                            WatchTimeFragment.this.player.setFullscreen(false);

                            WatchTimeFragment.this.player.setPlayerStateChangeListener(playerStateChangeListener);
                            WatchTimeFragment.this.player.setPlaybackEventListener(playbackEventListener);


                            // The "none" key tells loadNextVideo to take the highest-valued entry.
                            loadNextVideo("none", 0.0);
                        }

                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                        YouTubeInitializationResult youTubeInitializationResult) {

                        // On failure the progress bar is hidden and the no-videos message shown in
                        // its place.
                        processLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        noVideosAvailable.setVisibility(View.VISIBLE);


                    }
                });


        return root;
    }


    /**
     * On KitKat and later this asks ActivityManager to wipe the app's user data; on older versions
     * it runs pm clear for the package through a shell process. Any exception is printed and
     * swallowed.
     */
    private void clearAppData() {
        try {
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                ((ActivityManager) requireActivity().getSystemService(Context.ACTIVITY_SERVICE))
                        .clearApplicationUserData(); // note: it has a return value!
            } else {
                String packageName = requireContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear "+packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //  REALTIME DATABASE CALLS   //

    private void loadNextVideo(String key, double currentCPC) {
        // Shows the spinner, then finds the next campaign. Run/time children are ordered by value,
        // and limitToLast(1) takes the highest one. With a key, endBefore(currentCPC, key) keeps
        // only entries that sort before that value/key pair, so each call moves one step down.
        // Example: entries a_x=5 and b_y=3; the first call yields a_x, and endBefore(5, "a_x")
        // then yields b_y.
        noVideosAvailable.setVisibility(View.GONE);
        processLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);


        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("CampData");
        Query query;
        // "none" is the sentinel for starting from the top of the ordering.
        if (key.equals("none")) {
            query = databaseReference.child("Run/time").orderByValue().limitToLast(1);
        } else {
            query = databaseReference.child("Run/time").orderByValue().endBefore(currentCPC, key).limitToLast(1);
        }


        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists() && dataSnapshot.getValue() != null) {

                    // limitToLast(1) means this loop runs at most once.
                    for (DataSnapshot runEntry : dataSnapshot.getChildren()) {


                        // A signed-out user stops the search here, and the spinner stays visible.
                        if (FirebaseAuth.getInstance().getCurrentUser() == null)
                            return;

                        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();


                        // The video id is the part of the key after the first underscore. With no
                        // underscore, indexOf gives -1, so the whole key is used.
                        String videoIdKey = runEntry.getKey().substring(runEntry.getKey().indexOf("_") + 1);
                        Log.w("TAG", "Video Id: " + videoIdKey);

                        // An existing WatchHistory/<videoId>/<uid> node means this user already
                        // watched it. In that case the search recurses from this entry's key and
                        // value, one step lower each time, until an unwatched entry or an empty
                        // result ends it. The value must parse as a double.
                        FirebaseDatabase.getInstance().getReference().child("/WatchHistory/" + videoIdKey + "/" + uid).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if (dataSnapshot.exists() && dataSnapshot.getValue() != null) {
                                    Log.w("TAG", " video  not Available: " + runEntry.getKey());
                                    loadNextVideo(runEntry.getKey(), Double.parseDouble(runEntry.getValue().toString()));
                                } else {
                                    Log.w("TAG", " video Available: " + runEntry.getKey());

                                    // The full campaign record is read from CampData/All under the
                                    // same key. If that node has no children, nothing further
                                    // happens and the spinner stays up.
                                    databaseReference.child("All").child(runEntry.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if (snapshot.hasChildren()) {
                                                VideoData videoData = new VideoData(snapshot);
                                                Log.w("TAG", " cue video  : " + videoData.getVideoId());
                                                setVideoData(videoData);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            processLayout.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                            noVideosAvailable.setVisibility(View.VISIBLE);

                                            // requireContext throws once the fragment is detached,
                                            // so the toast is wrapped to keep a late callback from
                                            // crashing.
                                            try{
                                                Toasty.error(requireContext(),"Error",Toasty.LENGTH_SHORT).show();

                                            }catch(Exception e){
                                                e.printStackTrace();

                                            }
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                processLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                noVideosAvailable.setVisibility(View.VISIBLE);

                                try{
                                    Toasty.error(requireContext(),"Error",Toasty.LENGTH_SHORT).show();

                                }catch(Exception e){
                                    e.printStackTrace();

                                }
                            }
                        });


                    }

                } else {

                    // No entry is left below the last key. The player is released and set to null,
                    // so later setVideoData calls skip loadVideo and cueVideo.
                    Log.w("TAG", " No Video Available");
                    processLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    noVideosAvailable.setVisibility(View.VISIBLE);

                    if (player != null) {
                        player.release();
                        player = null;
                    }
                }

            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                processLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                noVideosAvailable.setVisibility(View.VISIBLE);
                try{
                    Toasty.error(requireContext(),"Error",Toasty.LENGTH_SHORT).show();

                }catch(Exception e){
                    e.printStackTrace();

                }

            }
        });


    }

    private void setVideoData(VideoData videoData) {

        try{
            // The "verify" setting defaults to "true", which shows the coin layout. If the
            // fragment is detached, requireContext throws and the method returns before any state
            // changes.
            if(requireContext().getSharedPreferences("Settings",Context.MODE_PRIVATE).getString("verify","true").equals("true")){
                coinLayout.setVisibility(View.VISIBLE);
            }else{
                coinLayout.setVisibility(View.GONE);
            }

        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        // Per-video counters are reset before switching, so viewing time and reward progress from
        // the previous video don't carry over.
        totalViewedTime = 0;
        startTime = 0;
        endTime = 0;
        isRewarded=1;
        rewardCount=1;


        finalVideoData = videoData;


        processLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        noVideosAvailable.setVisibility(View.GONE);

        Log.w("TAG","finalVideoData.getWatchTime() : " + finalVideoData.getWatchTime());

        // coinOffer stays 1 when the setting is missing or not an integer.
        int coinOffer=1;
        try {
            coinOffer=Integer.parseInt(requireContext().getSharedPreferences("Settings",Context.MODE_PRIVATE).getString("coinOffer","1"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Integer division counts whole minutes. Example: watchTime "180", cpc "2", coinOffer 1
        // gives 3 * 2 * 1 = 6, and the label reads "2/60 Sec = 6". A watchTime of 150 counts only
        // 2 minutes.
        rewardCoins = ((Integer.parseInt(finalVideoData.getWatchTime()) / 60) * (Integer.parseInt(finalVideoData.getCpc()))) * coinOffer;
        coinsCount.setText((Integer.parseInt(finalVideoData.getCpc()) * coinOffer) + "/60 Sec = " + rewardCoins);

        // nextReward is set so the first checkpoint comes after 60 seconds have counted down; for
        // 180 s it is 120. With a watch time under 60 it is negative, so the checkpoint condition
        // in onTick never holds.
        timerlimit = (Integer.parseInt(finalVideoData.getWatchTime())) * 1000L;
        nextReward= (Integer.parseInt(finalVideoData.getWatchTime())) -60;

        // Shows the full duration in the timer view before playback starts.
        getTimeInMinutes(timerlimit);

        // With autoplay on, loadVideo starts playback at once; otherwise cueVideo waits for the
        // user to press play, and onPlaying starts the countdown.
        if (autoPlay.isChecked()) {

            Log.w("TAG", "1 isChecked : " + autoPlay.isChecked());
            if(player!=null)
                player.loadVideo(videoData.getVideoId());
        } else {
            Log.w("TAG", "2 isChecked : " + autoPlay.isChecked());
            if(player!=null)
                player.cueVideo(videoData.getVideoId());
        }

    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour up, with hours unpadded. Example:
     * 3725000 ms gives 5 s and 62 min, then 1 h 2 min, so "1:02:05".
     */
    private void getTimeInMinutes(long timerTime) {
        int seconds = (int) (timerTime / 1000) % 60;
        int minutes = (int) (timerTime / (1000 * 60));
        int hours = 0;

        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;

        }

        String minuteStr, secondsStr, timeText;

        if (minutes < 10) {
            minuteStr = "0" + minutes;
        } else {
            minuteStr = minutes + "";
        }

        if (seconds < 10) {
            secondsStr = "0" + seconds;
        } else {
            secondsStr = seconds + "";
        }

        if (hours > 0) {
            timeText = hours + ":" + minuteStr + ":" + secondsStr;
        } else {
            timeText = minuteStr + ":" + secondsStr;
        }

        if (timer != null)
            timer.setText(timeText);

        Log.w("TAG", "getTimeInMinutes time: " + timeText);


    }

    /**
     * Cancelling first keeps only one countdown alive. Counting from the current timerlimit lets a
     * paused video resume with the time it had left.
     */
    private void startTimer() {

        if (countDownTimer != null)
            countDownTimer.cancel();
        timer.setBackgroundResource(R.color.colorTransparent);

        countDownTimer = new CountDownTimer(timerlimit, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long timerTime) {
                // Storing the remaining time on each tick is what lets the next startTimer resume
                // here and lets the listeners test the 5000 ms threshold.
                timerlimit = timerTime;

                int seconds = (int) (timerTime / 1000) % 60;
                int minutes = (int) (timerTime / (1000 * 60));
                int hours = 0;

                if (minutes >= 60) {
                    hours = minutes / 60;
                    minutes = minutes % 60;

                }

                String minuteStr, secondsStr, timeText;

                if (minutes < 10) {
                    minuteStr = "0" + minutes;
                } else {
                    minuteStr = minutes + "";
                }

                if (seconds < 10) {
                    secondsStr = "0" + seconds;
                } else {
                    secondsStr = seconds + "";
                }

                if (hours > 0) {
                    timeText = hours + ":" + minuteStr + ":" + secondsStr;
                } else {
                    timeText = minuteStr + ":" + secondsStr;
                }


                // The checkpoint is reached once the remaining seconds fall to nextReward; for a
                // 180-second video the first one is at 120 s left.
                if (timerlimit / 1000 <= nextReward) {
                    Log.w("VIDEOTIME", " TIME: giveRewards     : if (timerlimit / 1000 <= nextReward) :" +timerlimit / 1000);

                    // Folds the current playing segment into the total without ending measurement,
                    // because startTime moves forward to now.
                    if (startTime != 0) {
                        endTime = System.currentTimeMillis();
                        totalViewedTime = totalViewedTime + (endTime - startTime);
                        startTime = endTime;

                    }
                    // Real viewed seconds, plus 3 s of slack, must cover the seconds counted down
                    // so far, which is watchTime minus nextReward. At the first checkpoint of a
                    // 180-second video that needs at least 57 s. The isRewarded check stops the
                    // ticks that arrive before the write completes and lowers nextReward.
                    if (((totalViewedTime / 1000) + 3) >= ((Integer.parseInt(finalVideoData.getWatchTime()) - nextReward))) {
                        Log.w("VIDEOTIME", " TIME:    398 : " + isRewarded);
                        if (isRewarded == 1) {
                            giveRewards();
                        }
                    } else {
                        //Showing error message
                        timerlimit = Integer.parseInt(finalVideoData.getWatchTime()) * 1000L;
                        // startTimer builds a fresh full-length timer that is cancelled straight
                        // away, so the countdown stays stopped at full length until the next
                        // onPlaying.
                        startTimer();
                        countDownTimer.cancel();


                        // Viewed time below watchTime minus 5 seconds gets the warning text;
                        // otherwise a generic error is shown.
                        if ((totalViewedTime / 1000) < (Integer.parseInt(finalVideoData.getWatchTime()) - 5)) {
                            Toasty.error(requireActivity(), "Don't be Smart, You will be blocked.", Toasty.LENGTH_LONG, true).show();

                        } else {
                            Toasty.error(requireActivity(), "Error", Toasty.LENGTH_LONG, true).show();

                        }


                    }


                }

                try {
                    timer.setText(timeText);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.w("VIDEOTIME", " TIME:    total time watched : " + totalViewedTime / 1000);


                // Under one second left, a done icon replaces the digits.
                if (timerlimit < 1000) {
                    timer.setBackgroundResource(R.drawable.ic_done_black_24dp);
                    timer.setText("   ");
                }


            }

            @Override
            public void onFinish() {
                // Moves on to the next entry below this video's key and cpc.
                loadNextVideo(finalVideoData.videoKey, Double.parseDouble(finalVideoData.cpc));
            }
        }.start();

    }

    /**
     * Marks the checkpoint as handled, then writes one reward request under
     * ServerRequest/Reward/<uid>/<videoKey>. setValue replaces whatever request was stored at that
     * path before. Each request covers 60 seconds, with cpc multiplied by the coin offer.
     */
    private void giveRewards() {
        Log.w("VIDEOTIME", " TIME: nextReward     : "+nextReward);

        isRewarded = 2;
        int coinOffer=1;
        try {
            coinOffer=Integer.parseInt(requireContext().getSharedPreferences("Settings",Context.MODE_PRIVATE).getString("coinOffer","1"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // A final copy is needed because the anonymous map and the completion listener capture it.
        int finalOffer = coinOffer;

        FirebaseDatabase.getInstance().getReference().child("ServerRequest/Reward").child(FirebaseAuth.getInstance().getUid())
                .child(finalVideoData.getVideoKey()).setValue(new HashMap<String, Object>() {{
                    put("cpc", (Integer.parseInt(finalVideoData.getCpc())* finalOffer));
                    put("count", finalVideoData.getCount());
                    put("rewardCount", rewardCount);
                    put("type", finalVideoData.getCampType());
                    put("id", "4" + finalVideoData.getVideoId());
                    put("watchTime", "60");
                    put("date", GetTimeAgo.getDateKey());

                }}).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                try {

                    if (task.isSuccessful()) {
                        // Only a successful write advances the checkpoint. Example: 180 s at cpc 2
                        // gives nextReward 60 and 2 more coins, then nextReward 0, where cpc
                        // itself is shown as the last unit, then -60, which shows the loading
                        // message.
                        nextReward = nextReward - 60;
                        rewardCount++;
                        if (nextReward >= 0) {
                            int nextRewardCoins;
                            int nextCoins;

                            if(nextReward==0){
                                nextCoins=Integer.parseInt(finalVideoData.getCpc());
                                nextRewardCoins=nextCoins* finalOffer;
                            }else{
                                nextCoins = ((nextReward / 60) * (Integer.parseInt(finalVideoData.getCpc())));
                                nextRewardCoins=nextCoins* finalOffer;
                            }




                            try {
                                Toasty.success(requireContext(), (Integer.parseInt(finalVideoData.getCpc()) * finalOffer) + " Coins added, Keep Watching for " + nextRewardCoins + " more Coins", Toasty.LENGTH_LONG, true).show();
                                coinsCount.setText((Integer.parseInt(finalVideoData.getCpc()) * finalOffer) + "/60 Sec = " + nextRewardCoins);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.w("VIDEOTIME", " TIME:       : loading Next Video");

                            try {
                                Toasty.success(requireContext(), (Integer.parseInt(finalVideoData.getCpc()) * finalOffer) + " Coins added, loading Next Video...", Toasty.LENGTH_LONG, true).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // On failure nextReward is unchanged, so the same checkpoint is tried
                        // again once isRewarded resets.
                        Toasty.error(requireContext(), "Request not Sent, Sorry for inconvenience", Toasty.LENGTH_LONG, true).show();
                    }

                    // For five seconds after completion, ticks skip giveRewards even at a
                    // checkpoint.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRewarded = 1;
                        }
                    }, 5000);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Logs the combined state from both listeners.
     */
    private void updateText() {
        Log.w("TAG", String.format("Current state: %s %s %s", playerStateChangeListener.playerState, playbackEventListener.playbackState, playbackEventListener.bufferingState));

    }

    /**
     * Example: 3725000 gives "1:02:05" and 65000 gives "01:05"; the hour part appears only when
     * non-zero.
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
    }

    private String getTimesText() {
        // Returns an empty string when there is no player, so the log calls don't depend on
        // playback.
        if(player==null)
            return "";

        int currentTimeMillis = player.getCurrentTimeMillis();
        int durationMillis = player.getDurationMillis();

        return String.format("(%s/%s)", formatTime(currentTimeMillis), formatTime(durationMillis));
    }


    /**
     * The body is empty, so messages passed here produce no output.
     */
    private void log(String message) {
    }


    private void updateVideoStatus(String videoKey, YouTubePlayer.ErrorReason errorReason) {
        // NOT_PLAYABLE with a signed-in user writes "1" under Error/NOT_PLAYABLE/<videoKey>/<uid>;
        // any other reason goes under Error/BLOCKED_FOR_APP. onError only calls this for those two
        // reasons.
        if (String.valueOf(errorReason).equals("NOT_PLAYABLE") && FirebaseAuth.getInstance().getUid() != null) {
            FirebaseDatabase.getInstance().getReference().child("Error/NOT_PLAYABLE").child(videoKey).child(FirebaseAuth.getInstance().getUid()).setValue("1").addOnCompleteListener(task -> {

            });

        } else {

            FirebaseDatabase.getInstance().getReference().child("Error/BLOCKED_FOR_APP").child(videoKey).child(FirebaseAuth.getInstance().getUid()).setValue("1").addOnCompleteListener(task -> {

            });
        }
    }


    /**
     * onPlaying opens a measured segment and starts the countdown. Buffering, stop, pause and seek
     * close the segment into totalViewedTime and cancel the countdown. The playback and buffering
     * strings are only used for logging.
     */
    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {

        String playbackState = "NOT_PLAYING";
        String bufferingState = "";

        @Override
        public void onPlaying() {
            // endTime is set to match, so a tick straight after this adds nothing extra.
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
            bufferingState = isBuffering ? "(BUFFERING)" : "";
            updateText();
            isPlaying = false;


            // With 5 seconds or less left the countdown keeps running, so the final seconds can
            // finish and trigger onFinish.
            if (countDownTimer != null) {
                if (timerlimit > 5000)
                    countDownTimer.cancel();
            }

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

            if (countDownTimer != null) {
                if (timerlimit > 5000)
                    countDownTimer.cancel();
            }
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

            if (countDownTimer != null) {
                if (timerlimit > 5000)
                    countDownTimer.cancel();
            }
            if (startTime != 0) {
                endTime = System.currentTimeMillis();
                totalViewedTime = totalViewedTime + (endTime - startTime);

                startTime = 0;
            }

            updateText();
            log("\tPAUSED " + getTimesText());
        }

        @Override
        public void onSeekTo(int endTimeMillis) {
            log(String.format("\tSEEKTO: (%s/%s)", formatTime(endTimeMillis), formatTime(player.getDurationMillis())));

            // A seek closes the segment just like a pause, so skipped-over time is never counted
            // as viewed.
            if (startTime != 0) {
                endTime = System.currentTimeMillis();
                totalViewedTime = totalViewedTime + (endTime - startTime);

                startTime = 0;
            }

            if (countDownTimer != null) {
                if (timerlimit > 5000)
                    countDownTimer.cancel();
            }
        }

    }

    /**
     * Tracks the player state for logging, plays loaded videos when autoplay is on, and handles
     * errors by stopping the countdown and reporting unplayable videos.
     */
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {

        String playerState = "UNINITIALIZED";

        @Override
        public void onLoading() {
            playerState = "LOADING";
            updateText();

            if (countDownTimer != null) {
                if (timerlimit > 5000)
                    countDownTimer.cancel();
            }
            log(playerState);
        }

        @Override
        public void onLoaded(String videoId) {
            playerState = String.format("LOADED %s", videoId);
            // A cued video also starts here if autoplay is switched on by the time it loads.
            if (player != null && autoPlay.isChecked()) {
                Log.w("TAG", "3 isChecked : " + autoPlay.isChecked());
                player.play();
            } else {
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
            if (countDownTimer != null) {
                // If the video ends with more than 5 s still on the countdown, the countdown stops
                // and the user is told to start the video again.
                if (timerlimit > 5000) {
                    countDownTimer.cancel();
                    Toasty.warning(requireActivity(), "Resume watching this video from starting...", Toasty.LENGTH_SHORT,true).show();
                }

            }
            log(playerState);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {

            // Unlike the other callbacks, an error cancels the countdown however little time
            // remains.
            if (countDownTimer != null)
                countDownTimer.cancel();

            if (startTime != 0) {
                endTime = System.currentTimeMillis();
                totalViewedTime = totalViewedTime + (endTime - startTime);

                startTime = 0;
            }

            playerState = "ERROR (" + reason + ")";

            // Only these two reasons are reported to the database, keyed by the current video.
            if (String.valueOf(reason).equals("BLOCKED_FOR_APP") || String.valueOf(reason).equals("NOT_PLAYABLE")) {

                if (finalVideoData != null)
                    updateVideoStatus(finalVideoData.getVideoKey(), reason);
            }

            // After a service disconnection the reference is dropped, so later null checks skip
            // the player.
            if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION)
                player = null;


            updateText();
            log(playerState);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops ticks that would otherwise touch views and start database calls after
        // destruction; the player is then released.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
