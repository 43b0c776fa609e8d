/*
 * Lets a signed-in user paste a YouTube link, preview the video, pick either a views campaign or a
 * watch-time campaign, see its coin cost and publish it to Firebase Realtime Database. When
 * playback starts, the player's callback reads the video length, builds the watch-seconds choices
 * and resets every setting to its default. Number-picker dialogs then change one setting at a time
 * and recompute coinsTotal with the same formulas buttonSelected uses, all through shared activity
 * fields. Pressing done runs a chain of single-value reads (duplicate check, campaign count,
 * wallet balance), where each step calls the next only on success. The chain ends in addCampaign,
 * which writes every record and the coin debit in one multi-path update.
 */
package com.jaltatro.ytcreatorszone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.astritveliu.boom.Boom;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({"ALL", "JavaDoc"})
public class CreateCampActivity extends YouTubeFailureRecoveryActivity {
    private YouTubePlayerView playerView;
    // Set only in onInitializationSuccess and cleared in onDestroy; its uses check it for null
    // because setup is asynchronous and the user can add a link before it finishes.
    private YouTubePlayer player;
    private MyPlayerStateChangeListener playerStateChangeListener;
    private String channelId = "0";

    private RelativeLayout cpcSelectButton, timeSelectButton;
    private Button doneButton;
    private RelativeLayout countSelectButton;
    private TextView cpcSelectNumberView, timeSelectNumberView, countSelectNumberView, totalCostView;
    // Coin cost of the current selection, recomputed whenever a count, duration or rate changes;
    // 40 matches the views formula at 10 views, 60 s and 4 coins per click, and it must exceed 9
    // before the wallet check or the write runs.
    private int coinsTotal = 40;
    // Seconds of watching per view for a views campaign: at or below 30 the views cost is halved
    // compared with 31 to 59, and from 60 upward it scales with time / 30.
    private int time = 60;
    // Coins per click for views campaigns, one of cpcTimeValues.
    private int viewsCPC = 4;
    // Rate for watch-time campaigns, multiplied by the requested minutes (watchTimeCount * 60) to
    // give the cost.
    private int watchTimeCpc = 2;
    // Hours of watch time requested; addCampaign stores it as minutes in the campaign count.
    private int watchTimeCount = 1;
    // Number of views requested, one of countValues.
    private int clickCount = 10;
    // 1 for a views campaign, 4 for watch time; also passed as the picker type by the count button
    // and used as the prefix of database keys.
    private int campType = 1;
    // Choices are strings so they can go straight into NumberPicker.setDisplayedValues; the picked
    // index is read back from the same array and parsed with Integer.parseInt.
    private final String[] cpcWatchTimeValues = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private final String[] countWatchTimeValues = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "15", "20", "25", "30", "35", "40", "45", "50", "60", "70", "80", "90", "100"};
    private final String[] cpcTimeValues = {"2", "4", "6", "8", "10", "12", "14", "16", "18", "20"};
    private final String[] countValues = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};

    // Watch-second choices built by setVideoData from the video length; null until a video has
    // started, in which case the type 5 picker shows an error instead.
    private String[] timeValues;
    // "0" means no video chosen yet; the setting buttons and the done button refuse to act while
    // it holds that value.
    private String videoId = "0";
    private LinearLayout viewButton, timeButton;
    private RelativeLayout searchView;
    private boolean isVIP = false;
    private int walletCoins = 0;
    private TextView addButton;
    // Filled from the player's duration when playback starts; addCampaign requires at least 120
    // for watch-time campaigns.
    private int totalVideoLengthInSec = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_camp);

        playerView = findViewById(R.id.player);
        EditText videoLink = findViewById(R.id.video_link);

        viewButton = findViewById(R.id.viewbtn);
        timeButton = findViewById(R.id.timebtn);
        doneButton = findViewById(R.id.done);
        searchView = findViewById(R.id.search_view);
        timeSelectButton = findViewById(R.id.time_count_select_view_button);
        countSelectButton = findViewById(R.id.count_select_view_button);
        cpcSelectButton = findViewById(R.id.cpc_select_button);

        cpcSelectNumberView = findViewById(R.id.cpc_select_number_view);
        timeSelectNumberView = findViewById(R.id.time_count_select_number_view);
        countSelectNumberView = findViewById(R.id.count_select_number_view);
        totalCostView = findViewById(R.id.coin_count_show_view);
        // Focus starts in the link field so the user can paste right away.
        videoLink.requestFocus();

        addButton = findViewById(R.id.add_button);

        // Starts asynchronous player setup with this activity as the listener, so
        // onInitializationSuccess later hands back the player.
        playerView.initialize(getString(R.string.google_api_key), this);

        // Created here so onInitializationSuccess can attach it to the player once setup succeeds.
        playerStateChangeListener = new MyPlayerStateChangeListener();

        new Boom(addButton);
        addButton.setOnClickListener(view -> {
            if (!videoLink.getText().toString().trim().isEmpty() && (videoLink.getText().toString().trim().startsWith("https://") || videoLink.getText().toString().trim().startsWith("http://"))) {
                // getYouTubeId returns the literal "error" when none of its URL patterns matches.
                videoId = getYouTubeId(videoLink.getText().toString().trim());
                videoLink.setText("");
                hideKeyboard(CreateCampActivity.this);
                // The player is still null until onInitializationSuccess has run, so the video
                // cannot be loaded yet and the link field stays visible.
                if (player != null) {

                    // Loading leads to onVideoStarted, which reads the duration and resets all
                    // selections through setVideoData.
                    player.loadVideo(videoId);
                    // Hidden while a video is shown; the listener's onError makes it visible
                    // again.
                    searchView.setVisibility(View.GONE);

                } else {
                    Toasty.error(CreateCampActivity.this, "error: restart app", Toast.LENGTH_SHORT, true).show();
                }
            } else {
                Toasty.error(CreateCampActivity.this, "Enter Correct Link", Toast.LENGTH_SHORT, true).show();

            }

        });
        setListeners();
    }

    private void setListeners() {

        getSharedPreferences("Settings", MODE_PRIVATE);
        // The two mode buttons only switch campType and recompute the displayed cost; nothing is
        // saved until done is pressed.
        viewButton.setOnClickListener(view -> buttonSelected(1));

        timeButton.setOnClickListener(view -> buttonSelected(4));


        // Each setting button is blocked until a video id is set, because the choices and defaults
        // come from setVideoData.
        timeSelectButton.setOnClickListener(view -> {
            if (videoId.equals("0")) {
                Toasty.warning(CreateCampActivity.this, "Enter Video Link first", Toast.LENGTH_SHORT).show();
            } else {
                numberPickerDialog(5);
            }
        });

        countSelectButton.setOnClickListener(view -> {
            if (videoId.equals("0")) {
                Toasty.warning(CreateCampActivity.this, "Enter Video Link first", Toast.LENGTH_SHORT).show();
            } else {
                // Passing campType opens the views-count picker (1) or the watch-hours picker (4),
                // whichever mode is active.
                numberPickerDialog(campType);
            }
        });

        cpcSelectButton.setOnClickListener(view -> {
            if (videoId.equals("0")) {
                Toasty.warning(CreateCampActivity.this, "Enter Video Link first", Toast.LENGTH_SHORT).show();
            } else {
                numberPickerDialog(6);
            }

        });
        doneButton.setOnClickListener(view -> {

            if (videoId.equals("0")) {
                Toasty.warning(CreateCampActivity.this, "Enter Video Link first", Toast.LENGTH_SHORT).show();
            } else {
                // checkForActiveCampaign returns as soon as its first asynchronous read is
                // started, so the button is enabled again before any result arrives; meanwhile the
                // non-cancelable progress dialog covers the screen.
                doneButton.setEnabled(false);

                checkForActiveCampaign();

                doneButton.setEnabled(true);

            }
        });
    }

    // First step of the done chain: reads CampData/ActiveCamp/1_<id> and then 4_<id>, and an entry
    // under either key stops with a duplicate toast. Otherwise it moves on to checkTotalCamp, so a
    // video can have at most one campaign of either kind, matching the ActiveCamp entries that
    // addCampaign writes.
    private void checkForActiveCampaign() {
        AlertDialog.Builder builder;

        builder = setProgressDialog("Checking Duplicate Campaigns...", 5);
        final AlertDialog alertDialog = builder.create();
        // Pause playback so the video does not keep running behind the progress dialog.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        alertDialog.show();

        // Held in a one-element array so the anonymous listener can replace the key, since locals
        // captured by inner classes must be effectively final.
        final String[] check = {"1_" + videoId};
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("CampData/ActiveCamp");
        databaseReference.child(check[0]).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Any stored value counts as taken; the stored uid is not compared, so the user's
                // own campaign for this video blocks as well.
                if (dataSnapshot.exists() && dataSnapshot.getValue() != null) {
                    alertDialog.dismiss();
                    Toasty.error(CreateCampActivity.this, "Duplicate Campaigns not allowed", Toast.LENGTH_SHORT).show();
                } else {
                    // The second lookup is nested so it runs only after the first key was found
                    // empty.
                    check[0] = "4_" + videoId;

                    databaseReference.child(check[0]).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists() && dataSnapshot.getValue() != null) {
                                alertDialog.dismiss();
                                Toasty.error(CreateCampActivity.this, "Duplicate Campaigns not allowed", Toast.LENGTH_SHORT).show();
                            } else {
                                alertDialog.dismiss();
                                // The dialog is dismissed first because checkTotalCamp shows its
                                // own progress dialog.
                                checkTotalCamp();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            alertDialog.dismiss();
                            Toasty.error(CreateCampActivity.this, "Unknown Error", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                alertDialog.dismiss();
                Toasty.error(CreateCampActivity.this, "Unknown Error", Toast.LENGTH_SHORT).show();
            }
        });


    }

    // Static so any activity can use it; flag 0 passes no extra conditions to
    // hideSoftInputFromWindow.
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Switches the campaign mode and redraws the panel: any type other than 4 shows the seconds
    // row and prices views, while 4 hides it and prices hours. Example for views: 10 views, time
    // 90, 4 coins gives (10*90/30*4)/2 = 60; for watch time, 1 hour at rate 2 gives 1*60*2 = 120.
    private void buttonSelected(int type) {
        campType = type;
        RelativeLayout timeCountLayout = findViewById(R.id.time_count_layout);
        TextView totalTextView = findViewById(R.id.count_select_text_view);
        if (type != 4) {
            timeCountLayout.setVisibility(View.VISIBLE);
            // Integer math runs left to right: at time 60 the last branch gives 10*60 = 600, /30 =
            // 20, *4 = 80, /2 = 40, the same as the 31 to 59 branch, and the 30-or-less branch
            // halves that to 20.
            if (time <= 30) {
                coinsTotal = (clickCount * viewsCPC) / 2;

            } else if (time < 60) {
                coinsTotal = (clickCount * 2 * viewsCPC) / 2;

            } else {
                coinsTotal = (clickCount * time / 30 * viewsCPC) / 2;

            }

            countSelectNumberView.setText("" + clickCount);
            timeSelectNumberView.setText("" + time);
            totalCostView.setText(String.valueOf(coinsTotal));
            cpcSelectNumberView.setText("" + viewsCPC);
            // The active mode button is highlighted and the other made transparent.
            viewButton.setBackgroundColor(getResources().getColor(R.color.gradientLightBlue));
            timeButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            totalTextView.setText("Total Views :");

        } else {
            // Watch-time cost is minutes times rate, independent of time and clickCount.
            coinsTotal = watchTimeCount * 60 * watchTimeCpc;
            countSelectNumberView.setText("" + watchTimeCount);
            totalCostView.setText(String.valueOf(coinsTotal));
            timeCountLayout.setVisibility(View.GONE);
            cpcSelectNumberView.setText("" + watchTimeCpc);
            timeButton.setBackgroundColor(getResources().getColor(R.color.gradientLightBlue));
            viewButton.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            totalTextView.setText("Total Watch Time (in hours) :");

        }

    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return playerView;
    }

    // Keeps the player for later calls and attaches the state listener before any video loads, so
    // start and error events are caught.
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        this.player = player;

        player.setPlayerStateChangeListener(playerStateChangeListener);

        // A restored player keeps its own state; otherwise a video chosen before setup finished is
        // loaded now.
        if (!wasRestored) {
            if (this.player != null && !videoId.equals("0"))

                this.player.loadVideo(videoId);
        }
    }


    private String getYouTubeId(String videoLink) {
        String videoId = "error";
        String patternStr = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[\\w-]*";
        Matcher matcher = Pattern.compile(patternStr).matcher(videoLink);
        if (matcher.find()) {
            videoId = matcher.group();
        }
        return videoId;

    }

    // Linear search that parses each entry and returns the first index whose number equals the
    // value. It returns 0 when nothing matches, so the picker then starts on the first choice.
    private int getIndexOf(String[] array, int itemToFind) {
        for (int i = 0; i < array.length; i++) {
            if (Integer.parseInt(array[i]) == itemToFind) {
                return i;
            }

        }
        return 0;
    }

    // Second step: counts the children of UserCamp/<uid>, which addCampaign fills with one entry
    // per campaign. Zero to four existing campaigns pass, so a fifth can still be added; it also
    // refuses a cost of 9 coins or less before checking the wallet.
    private void checkTotalCamp() {
        AlertDialog.Builder builder;

        builder = setProgressDialog("Checking Running Campaigns...", 5);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        FirebaseDatabase.getInstance().getReference().child("UserCamp").child(FirebaseAuth.getInstance().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                long totalCamp = dataSnapshot.getChildrenCount();
                if (totalCamp <= 4) {
                    alertDialog.dismiss();
                    if (coinsTotal > 9) {
                        checkWallet();

                    } else {
                        Toasty.error(CreateCampActivity.this, "Don't be Smart, You will be Blocked.", Toast.LENGTH_LONG, true).show();

                    }
                } else {
                    alertDialog.dismiss();
                    Toasty.error(CreateCampActivity.this, "Maximum 5 Campaigns Allowed, Delete existing Campaigns.", Toast.LENGTH_LONG, true).show();

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                alertDialog.dismiss();
                Toasty.error(CreateCampActivity.this, "Unknown Error", Toast.LENGTH_SHORT, true).show();

            }
        });

    }

    // Third step: reads UserWallet/<uid>/wallet, parses it as an int and goes on to addCampaign
    // only when it is at least coinsTotal; a missing node counts as not enough.
    private void checkWallet() {
        AlertDialog.Builder builder;

        builder = setProgressDialog("Checking Wallet...", 6);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference().child("UserWallet").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("wallet")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists() && dataSnapshot.getValue() != null && Integer.parseInt(dataSnapshot.getValue().toString()) >= coinsTotal) {
                            alertDialog.dismiss();
                            addCampaign();

                        } else {
                            alertDialog.dismiss();
                            Toasty.error(CreateCampActivity.this, "Not enough Coins in Wallet", Toast.LENGTH_SHORT, true).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        alertDialog.dismiss();
                        Toasty.error(CreateCampActivity.this, "Unknown Error", Toast.LENGTH_SHORT, true).show();


                    }
                });
    }

    // Formats milliseconds as mm:ss, or h:mm:ss once the minutes exceed 60; for example 3725000 ms
    // gives 5 seconds and 62 minutes, then hours 1 and minutes 2, so "1:02:05".
    private String getTimeInMinutes(long duration) {
        int seconds = (int) (duration % 60000) / 1000;
        int minutes = (int) (duration / (1000 * 60));
        int hours = 0;
        if (minutes > 60) {
            hours = 1;
            minutes = minutes - 60;
        }
        String min;
        // Minutes and seconds under 10 are padded with a leading zero.
        if (minutes < 10) {
            min = "0" + minutes;

        } else {
            min = minutes + "";
        }

        String sec;
        if (seconds < 10) {
            sec = "0" + seconds;

        } else {
            sec = seconds + "";
        }
        String timeString = "";

        if (hours > 0)
            timeString = hours + ":" + min + ":" + sec;

        else {
            timeString = min + ":" + sec;
        }
        return timeString;
    }

    @Override
    protected void onDestroy() {
        // Frees the player's resources; nulling it makes the null checks in the listener and
        // setVideoData skip any late callbacks.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    // Records the latest player state for logging; only the start event and the error event change
    // the screen.
    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        String playerState = "UNINITIALIZED";

        @Override
        public void onLoading() {
            playerState = "LOADING";
            log(playerState);
        }

        @Override
        public void onLoaded(String videoId) {
            playerState = String.format("LOADED %s", videoId);
            log(playerState);
        }

        @Override
        public void onAdStarted() {
            playerState = "AD_STARTED";
            log(playerState);
        }

        @Override
        public void onVideoStarted() {
            playerState = "VIDEO_STARTED";
            Log.w("PLAY", playerState);
            if (player != null) {
                // Runs on every start event, so replaying or loading another link resets all
                // selections to their defaults.
                setVideoData();
            }

            log(playerState);
        }

        @Override
        public void onVideoEnded() {
            playerState = "VIDEO_ENDED";
            log(playerState);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            playerState = "ERROR (" + errorReason + ")";
            Toasty.error(CreateCampActivity.this, "Error: " + errorReason, Toast.LENGTH_SHORT, true).show();
            // Show the link field again so another link can be entered.
            searchView.setVisibility(View.VISIBLE);

            log(playerState);
        }
    }

    // Derives the watch-second choices from the video length, picks a default duration, resets
    // counts and rates, and redraws the panel through buttonSelected for the current mode.
    private void setVideoData() {

        if (player == null) {
            Toasty.error(CreateCampActivity.this, "Something Went Wrong ", Toast.LENGTH_SHORT, true).show();
            return;
        }

        // Milliseconds are truncated to whole seconds.
        totalVideoLengthInSec = (int) (player.getDurationMillis() / 1000);
        Log.w(" TAG", " Duration: " + totalVideoLengthInSec);
        // Selectable watch times in 30 second steps, capped at 600 seconds
        if (totalVideoLengthInSec < 30) {
            // Under 60 s a single choice is offered: the full length, or exactly 30.
            timeValues = new String[1];
            timeValues[0] = totalVideoLengthInSec + "";
        } else if (totalVideoLengthInSec == 30) {
            timeValues = new String[1];
            timeValues[0] = "30";
        } else if (totalVideoLengthInSec < 60) {
            timeValues = new String[1];
            timeValues[0] = totalVideoLengthInSec + "";
        } else if (totalVideoLengthInSec < 90) {
            // From 60 to 89 s the choices are 30 and 60.
            timeValues = new String[2];
            timeValues[0] = "30";
            timeValues[1] = "60";
        } else {
            if (totalVideoLengthInSec >= 600) {
                // At 600 s or more, 30 plus the steps 60 to 600 fill exactly 20 slots.
                timeValues = new String[20];
            } else {
                // Below 600 s the size is the number of 30 s steps in the length: 95 s gives 3
                // slots holding 30, 60 and 90, and 599 s gives 19 slots, 30 then 60 to 570.
                timeValues = new String[totalVideoLengthInSec / 30];

            }


            timeValues[0] = "30";
            int j = 1;
            // The i < 601 bound stops long videos at 600, keeping j within the 20 slots.
            for (int i = 60; i <= totalVideoLengthInSec && i < 601; i = i + 30) {


                timeValues[j] = i + "";
                j++;
            }


        }

        // Default duration is the whole video when under a minute and 60 s otherwise;
        // buttonSelected at the end recomputes coinsTotal from these defaults.
        if (totalVideoLengthInSec <= 30) {
            coinsTotal = 20;
            time = totalVideoLengthInSec;

        } else {
            coinsTotal = 40;
            if (totalVideoLengthInSec < 60) {
                time = totalVideoLengthInSec;
            } else {
                time = 60;
            }
        }
        // Rates and counts go back to their starting values so the price shown matches the new
        // video.
        watchTimeCpc = 2;
        viewsCPC = 4;
        watchTimeCount = 1;
        clickCount = 10;
        buttonSelected(campType);

    }

    // Every log line carries the current video id.
    private void log(String message) {
        Log.w("TAG", message + "  | Video Id: " + videoId);
    }

    // type 1: view count, 4: watch time hours, 5: watch seconds per view, 6: coins per click
    private void numberPickerDialog(final int type) {
        final NumberPicker numberPicker;
        // Builds a picker over the string choices for the given type, preselects the current
        // value, and on Done parses the chosen string and recomputes coinsTotal; Cancel changes
        // nothing.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View dialogLayout = inflater.inflate(R.layout.number_picker_dialog, null);
        numberPicker = dialogLayout.findViewById(R.id.dialog_number_picker);
        switch (type) {
            case 1:
                dialog.setMessage("Number of Views required : ");
                numberPicker.setMaxValue(countValues.length - 1);
                numberPicker.setMinValue(0);
                numberPicker.setDisplayedValues(countValues);
                // Preselect only when the current value is above the first choice; otherwise index
                // 0, set by setMinValue, already shows it.
                if (clickCount > Integer.parseInt(countValues[0])) {
                    numberPicker.setValue(getIndexOf(countValues, clickCount));
                }
                break;
            case 4:
                dialog.setMessage("Total Watch Time required (in Hours) : ");
                numberPicker.setMaxValue(countWatchTimeValues.length - 1);
                numberPicker.setMinValue(0);
                numberPicker.setDisplayedValues(countWatchTimeValues);

                if (watchTimeCount > Integer.parseInt(countWatchTimeValues[0])) {
                    numberPicker.setValue(getIndexOf(countWatchTimeValues, watchTimeCount));
                }
                break;
            case 5:
                // timeValues stays null until a video has started playing.
                if (timeValues != null) {
                    dialog.setMessage("Watch Time (in Seconds");
                    numberPicker.setMaxValue(timeValues.length - 1);
                    numberPicker.setMinValue(0);
                    numberPicker.setDisplayedValues(timeValues);

                    if (time > Integer.parseInt(timeValues[0])) {
                        numberPicker.setValue(getIndexOf(timeValues, time));
                    }

                } else {
                    Toasty.error(CreateCampActivity.this, "Error: Restart App", Toast.LENGTH_SHORT).show();

                }

                break;
            case 6:
                dialog.setMessage("Select Coins Per Click :");
                // Coins-per-click choices depend on the active mode: views use even steps from 2
                // to 20, watch time uses 1 to 10.
                if (campType == 1) {
                    numberPicker.setMaxValue(cpcTimeValues.length - 1);
                    numberPicker.setMinValue(0);
                    numberPicker.setDisplayedValues(cpcTimeValues);
                    if (viewsCPC > Integer.parseInt(cpcTimeValues[0])) {

                        numberPicker.setValue(getIndexOf(cpcTimeValues, viewsCPC));
                    }
                } else if (campType == 4) {

                    numberPicker.setMaxValue(cpcWatchTimeValues.length - 1);
                    numberPicker.setMinValue(0);
                    numberPicker.setDisplayedValues(cpcWatchTimeValues);

                    if (watchTimeCpc > Integer.parseInt(cpcWatchTimeValues[0])) {

                        numberPicker.setValue(getIndexOf(cpcWatchTimeValues, watchTimeCpc));
                    }
                } else {
                    Toasty.error(CreateCampActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                dialog.setTitle("Error");

        }

        // Set after the switch, so it replaces the Error title of the default case.
        dialog.setTitle("Choose");
        dialog.setView(dialogLayout);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.d("ContentValues", "onValueChange: ");
            }
        });


        dialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (type) {
                    case 1:
                        // The index is read back from the same array that was displayed, so index
                        // and value line up.
                        clickCount = Integer.parseInt(countValues[numberPicker.getValue()]);
                        countSelectNumberView.setText(String.valueOf(clickCount));
                        if (time <= 30) {
                            coinsTotal = (clickCount * viewsCPC) / 2;

                        } else if (time < 60) {
                            coinsTotal = (clickCount * 2 * viewsCPC) / 2;

                        } else {
                            coinsTotal = (clickCount * time / 30 * viewsCPC) / 2;

                        }
                        totalCostView.setText(String.valueOf(coinsTotal));
                        break;
                    case 4:
                        watchTimeCount = Integer.parseInt(countWatchTimeValues[numberPicker.getValue()]);
                        countSelectNumberView.setText(String.valueOf(watchTimeCount));
                        coinsTotal = watchTimeCount * 60 * watchTimeCpc;
                        totalCostView.setText(String.valueOf(coinsTotal));
                        break;
                    case 5:
                        if (timeValues != null) {
                            // Example: choosing "90" with 10 views at 4 coins gives (10*90/30*4)/2
                            // = 60 coins.
                            time = Integer.parseInt(timeValues[numberPicker.getValue()]);
                            numberPicker.setValue(numberPicker.getValue());
                            timeSelectNumberView.setText(timeValues[numberPicker.getValue()]);
                            if (time <= 30) {
                                coinsTotal = (clickCount * viewsCPC) / 2;

                            } else if (time < 60) {
                                coinsTotal = (clickCount * 2 * viewsCPC) / 2;

                            } else {
                                coinsTotal = (clickCount * time / 30 * viewsCPC) / 2;

                            }
                            totalCostView.setText(String.valueOf(coinsTotal));

                        } else {
                            Toasty.error(CreateCampActivity.this, "Error: Restart App", Toast.LENGTH_SHORT).show();

                        }

                        break;
                    case 6:
                        if (campType == 1) {
                            // A new rate reprices with the current view count and duration.
                            viewsCPC = Integer.parseInt(cpcTimeValues[numberPicker.getValue()]);
                            cpcSelectNumberView.setText(viewsCPC + "");
                            if (time <= 30) {
                                coinsTotal = (clickCount * viewsCPC) / 2;

                            } else if (time < 60) {
                                coinsTotal = (clickCount * 2 * viewsCPC) / 2;

                            } else {
                                coinsTotal = (clickCount * time / 30 * viewsCPC) / 2;

                            }
                            totalCostView.setText(String.valueOf(coinsTotal));

                        } else if (campType == 4) {
                            watchTimeCpc = Integer.parseInt(cpcWatchTimeValues[numberPicker.getValue()]);
                            cpcSelectNumberView.setText(watchTimeCpc + "");
                            // Example: 3 hours at rate 2 gives 3*60*2 = 360 coins.
                            coinsTotal = watchTimeCount * 60 * watchTimeCpc;
                            totalCostView.setText(String.valueOf(coinsTotal));
                        } else {
                            Toasty.error(CreateCampActivity.this, "Something went Wrong", Toast.LENGTH_SHORT).show();
                        }

                        break;


                }
            }
        });
        // Cancel only closes the dialog; no field changes.
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        dialog.create().show();

    }

    // Last step of the done chain: builds the campaign record, then writes it with its index
    // entries and the coin debit in one update, closing the activity on success.
    private void addCampaign() {
        // Watch-time campaigns need at least 120 s of video, the length read in setVideoData.
        if (campType == 4 && totalVideoLengthInSec < 120) {
            Toasty.error(this, "For Watch Time,2 minutes minimum Video length required.", Toast.LENGTH_LONG, true).show();
            return;
        }
        final AlertDialog.Builder builder = setProgressDialog("Creating Campaign...", 2);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Login and the minimum cost are checked again here before any key is built.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && coinsTotal > 9) {
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            VideoData videoData = new VideoData();

            if (campType == 1) {
                videoData.setVideoId(videoId);

                videoData.setWatchTime(time + "");
                videoData.setCpc(viewsCPC + "");
                videoData.setCount(clickCount + "");
            } else if (campType == 4) {
                // Length rounded down to whole minutes, so 185 s gives 180.
                int compatibleTime = (totalVideoLengthInSec - totalVideoLengthInSec % 60);
                videoData.setWatchTime("" + compatibleTime);
                videoData.setVideoId(videoId);
                videoData.setCpc(watchTimeCpc + "");
                // The count is stored in minutes: 2 hours become 120.
                videoData.setCount((watchTimeCount * 60) + "");
            } else {
                alertDialog.dismiss();
                Toasty.error(this, "Something Went Wrong", Toast.LENGTH_LONG, true).show();
                return;
            }
            videoData.setCampType(campType + "");
            videoData.setStatus("Running");
            videoData.setClicks("0");
            videoData.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
            Map<String, Object> data = new HashMap<>();
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
            String videoIdKey = "";
            if (campType == 1) {
                // Key is seconds since the epoch, then "_1" and the video id.
                videoData.setVideoKey((System.currentTimeMillis() / 1000) + "_1" + videoId);
                videoIdKey = "1" + videoId;
                // The Run nodes hold the rate per campaign, split by kind into view and time.
                data.put("/CampData/Run/view/" + videoData.videoKey, viewsCPC);
                // These ActiveCamp entries are what checkForActiveCampaign looks up to block
                // duplicates.
                data.put("CampData/ActiveCamp/1_" + videoData.videoId, videoData.getUid());
            } else if (campType == 4) {
                videoIdKey = "4" + videoId;
                videoData.setVideoKey((System.currentTimeMillis() / 1000) + "_4" + videoId);
                data.put("/CampData/Run/time/" + videoData.videoKey, watchTimeCpc);
                data.put("CampData/ActiveCamp/4_" + videoData.videoId, videoData.getUid());
            } else {
                alertDialog.dismiss();
                Toasty.error(this, "Something Went Wrong", Toast.LENGTH_LONG, true).show();
                return;
            }


            data.put("/CampData/All/" + videoData.videoKey, videoData);
            // One entry per campaign under the user, counted by checkTotalCamp.
            data.put("/UserCamp/" + uid + "/" + videoData.videoKey, campType);

            // ServerValue.increment subtracts on the server, so the debit applies to the balance
            // stored at write time, not the value checkWallet read.
            data.put("/UserWallet/" + uid + "/wallet", ServerValue.increment(-coinsTotal));
            data.put("/UserWallet/" + uid + "/history/" + videoData.getVideoKey(), -coinsTotal);
            // WatchHistory keys join the type digit and the id without an underscore.
            data.put("/WatchHistory/" + videoIdKey + "/" + uid, "0");

            // With a 10-digit seconds value plus "_1" or "_4", the id needs more than 6
            // characters; an id such as "error" (5 characters) stops here.
            if (videoData.videoKey.length() > 18) {
                // All paths go in one updateChildren call, so the records and the debit are
                // written together or not at all.
                databaseReference.updateChildren(data).addOnCompleteListener(task -> {
                    alertDialog.dismiss();
                    if (task.isSuccessful()) {
                        Toasty.success(CreateCampActivity.this, "Success", Toast.LENGTH_SHORT, true).show();


                        // Closing the activity after success prevents the same campaign from being
                        // submitted twice from this screen.
                        finish();


                    } else {
                        Toasty.error(CreateCampActivity.this, "error", Toast.LENGTH_SHORT, true).show();


                    }
                });
            } else {
                alertDialog.dismiss();
                Toasty.error(CreateCampActivity.this, "Something Went wrong, add video link Again...", Toast.LENGTH_SHORT, true).show();


            }
        } else {
            alertDialog.dismiss();
            Toasty.error(CreateCampActivity.this, "error, LogIn Again", Toast.LENGTH_SHORT, true).show();

        }
    }
    // Returns a builder, not a shown dialog; callers create, show and later dismiss it, and since
    // it is not cancelable it stays up until code dismisses it. styleIndex selects an entry of
    // SpinKit's Style enum by position and must lie within its range.
    private AlertDialog.Builder setProgressDialog(String progressMessage, int styleIndex) {



        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(CreateCampActivity.this);
        builder.setCancelable(false);
        final LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") final View dialogLayout = inflater.inflate(R.layout.spinkit_layout, null);
        TextView message = dialogLayout.findViewById(R.id.spin_kit_text);
        SpinKitView spinKitView = dialogLayout.findViewById(R.id.spin_kit);
        Style style = Style.values()[styleIndex];
        Sprite drawable = SpriteFactory.create(style);
        spinKitView.setIndeterminateDrawable(drawable);
        message.setText(progressMessage);
        builder.setView(dialogLayout);
        return builder;

    }
}
