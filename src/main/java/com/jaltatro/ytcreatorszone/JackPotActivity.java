/*
 * Shows a signed-in user's daily click bonus stages and a seven-day streak, both read live from
 * the realtime database, and writes coin rewards when the user collects them. onCreate attaches
 * two persistent listeners. One watches today's daily record and drives setBonusData. The other
 * watches the week record through checkWeekData, which either wipes a lapsed week with
 * clearWeekData or hands it to setWeekData. setWeekData lays out the seven day slots and attaches
 * milestone listeners through getWeekBonusStatus, replacing them on every redraw. Collecting daily
 * stage 3 or 4 writes today's capped click count into the week record, so the week view redraws;
 * onDestroy removes every listener.
 */
package com.jaltatro.ytcreatorszone;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.astritveliu.boom.Boom;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * Holds two listener maps so that both long-lived listeners and the short-lived week milestone
 * listeners can be detached; all database paths hang under the current user's uid.
 */
public class JackPotActivity extends AppCompatActivity {

    /**
     * The four daily stage buttons, bound once in onCreate. setBonusData restyles them and
     * replaces their click handlers on every change to today's daily record.
     */
    private TextView click1,click2,click3,click4;
    /** Persistent database listeners, each with the query it listens to: removed on destroy. */
    private final Map<ValueEventListener, Query> listeners = new HashMap<>();
    /** The week bonus listeners of the last setWeekData: replaced by the next one, removed on destroy. */
    private final Map<ValueEventListener, Query> weekBonusListeners = new HashMap<>();

    /**
     * The views must be bound before either check runs, because the listeners they attach can call
     * back into setBonusData, which uses click1 to click4 directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jack_pot);

        click1 = findViewById(R.id.click1);
        click2 = findViewById(R.id.click2);
        click3 = findViewById(R.id.click3);
        click4 = findViewById(R.id.click4);

        checkBonusData();
        checkWeekData();
    }

    /**
     * Listeners are removed before super.onDestroy so that later database callbacks cannot restyle
     * views of a finished activity or start new writes from it.
     */
    @Override
    protected void onDestroy() {
        removeListeners(listeners);
        removeListeners(weekBonusListeners);
        super.onDestroy();
    }

    /**
     * Each entry pairs a listener with the query it was added to, which is the object
     * removeEventListener must be called on. The map is cleared afterwards so it can be refilled;
     * this works on whichever map it is given, so it serves both fields.
     */
    private static void removeListeners(Map<ValueEventListener, Query> listeners) {
        for (Map.Entry<ValueEventListener, Query> listener : listeners.entrySet()) {
            listener.getValue().removeEventListener(listener.getKey());
        }
        listeners.clear();
    }



    /**
     * Expects a signed-in user, since getCurrentUser is dereferenced directly. Decides on each
     * change whether the stored week is still running, based on how many day entries exist and
     * whether today's or yesterday's key is among them.
     */
    private void checkWeekData() {
        // orderByKey makes getChildren iterate in ascending key order, and setWeekData relies on
        // that order to read the first stored day.
        Query query = FirebaseDatabase.getInstance().getReference().child("UserClicks")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("week")
                .orderByKey();
        listeners.put(query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.hasChildren()){
                            // With a single entry the loop body runs once. A key for today or
                            // yesterday keeps the week; any other key wipes it.
                            if (snapshot.getChildrenCount() == 1){
                                Log.w("TAG", "-------------------56 : " );
                                for (DataSnapshot daySnapshot:snapshot.getChildren()){
                                    if (daySnapshot.getKey().equals(GetTimeAgo.getDateKey())){
                                        setWeekData(snapshot);
                                        return;
                                    } else if (daySnapshot.getKey().equals(GetTimeAgo.getPrevDate(1))){
                                        setWeekData(snapshot);
                                        return;
                                    }
                                    // Reached only when the single key matches neither today nor
                                    // yesterday, so a lone entry two or more days old clears both
                                    // week and bWeek.
                                    clearWeekData();
                                }
                            } else if (snapshot.getChildrenCount() == 7){
                                    // A full set of seven entries is kept only while today is
                                    // among them. Yesterday alone is not enough here, so a week
                                    // whose seventh entry is yesterday is wiped rather than shown.
                                    boolean hasDate = false;
                                    for (DataSnapshot daySnapshot:snapshot.getChildren()){
                                        if (daySnapshot.getKey().equals(GetTimeAgo.getDateKey())){
                                            setWeekData(snapshot);
                                            hasDate = true;
                                            break;
                                        }
                                    }
                                if (!hasDate){
                                    clearWeekData();
                                }
                            }
                            else {
                                // Two to six entries, or more than seven: the week survives if any
                                // entry carries today's or yesterday's key. Otherwise both week
                                // and bWeek are wiped, and that deletion fires this listener again
                                // with no children.
                                boolean hasDate = false;
                                Log.w("TAG", "-------------------getPrevDate 1 : " + GetTimeAgo.getPrevDate(1));
                                for (DataSnapshot daySnapshot:snapshot.getChildren()){
                                    if (daySnapshot.getKey().equals(GetTimeAgo.getDateKey())){
                                        Log.w("TAG", "-------------81" );
                                        hasDate = true;
                                        break;
                                    } else if (daySnapshot.getKey().equals(GetTimeAgo.getPrevDate(1))){
                                        Log.w("TAG", "-------------------85 : " );
                                        hasDate = true;
                                        break;
                                    }
                                }
                                if (!hasDate){
                                    clearWeekData();
                                }else {
                                    // setWeekData is called only after the loop, so it runs at
                                    // most once per change even if both today and yesterday are
                                    // present.
                                    setWeekData(snapshot);
                                }
                            }
                        } else {
                            // An empty or missing week, including the state right after
                            // clearWeekData, only logs. The week views keep whatever the layout or
                            // the previous render left in them.
                            Log.w("TAG", "-------------------99: " );
                        }
                    }

                    // A cancelled or denied read is ignored, so the week views simply stay as they
                    // were.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                }), query);
    }
    /**
     * Shows and wires the claim state of one week milestone: 1X on day 3, 2X on day 5, 3X on day
     * 7. dateKey is the date the milestone was reached, clicks is the coin amount offered, and
     * multiplier chooses the history suffix and the confetti size.
     */
    private void getWeekBonusStatus(String dateKey,TextView textView,int clicks,int multiplier,ImageView icon){

        // Placeholder text shown until the first listener callback replaces it with either the
        // collected or the collect state.
        textView.setText("1X Coins = "+clicks+" Coins");

        // The claim marker for this milestone lives under bWeek, keyed by the date the milestone
        // was reached, so one week can hold three separate markers.
        Query query = FirebaseDatabase.getInstance().getReference().child("UserClicks")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("bWeek")
                .child(dateKey);
        // Recorded in weekBonusListeners rather than listeners, so the next setWeekData detaches
        // it before the day slots shift and dateKeys change.
        weekBonusListeners.put(query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Any non-null value at the key counts as claimed. giveWeekBonus writes 1
                        // there, and the write makes this same listener switch the view to its
                        // collected state.
                        if (snapshot.exists() && snapshot.getValue() != null){
                            textView.setEnabled(false);
                            textView.setTextColor(getResources().getColor(R.color.colorGrey));
                            textView.setText( clicks + " Bonus Collected");
                            icon.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                        } else {
                            // Re-enables the view and installs a fresh click handler on each
                            // unclaimed callback; setOnClickListener replaces the previous
                            // handler, so handlers do not pile up.
                            textView.setEnabled(true);
                            textView.setText("Collect " + clicks + " Bonus");
                            icon.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                            textView.setTextColor(getResources().getColor(R.color.gradientLightBlue));
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Disabling before the write keeps a second tap from sending a
                                    // second reward while the first update is still pending.
                                    textView.setEnabled(false);
                                    giveWeekBonus(clicks,dateKey,multiplier);
                                }
                            });

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                }), query);

    }

    /**
     * Credits a week milestone in one multi-path update. It adds the coins, sets the claim marker
     * that getWeekBonusStatus watches and records a history entry, then celebrates on success.
     */
    private void giveWeekBonus(int clicks,String dateKey,int multiplier) {

        Map<String, Object> dataMap = new HashMap<>();
        // ServerValue.increment adds on the server, so the wallet is not overwritten by a stale
        // value read on this device.
        dataMap.put("UserWallet/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/wallet",
                ServerValue.increment(clicks));

        // This marker is what flips the milestone to its collected state in getWeekBonusStatus. It
        // is cleared with the rest of bWeek when clearWeekData runs.
        dataMap.put("UserClicks/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/bWeek/"+dateKey,1);

        // The history key suffix follows the multiplier, _w1 to _w3. A multiplier outside 1 to 3
        // adds no history entry, but the wallet and marker writes still go out.
        switch (multiplier){
            case 1 :
                dataMap.put("UserWallet/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/history/"+dateKey+"_w1", clicks);
                break;
            case 2 :
                dataMap.put("UserWallet/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/history/"+dateKey+"_w2", clicks);
                break;
            case 3 :
                dataMap.put("UserWallet/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/history/"+dateKey+"_w3", clicks);
                break;

        }

        // updateChildren applies every path in dataMap as one atomic write, so the wallet credit
        // and the claim marker land together or not at all.
        FirebaseDatabase
                .getInstance()
                .getReference()
                .updateChildren(dataMap)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Toasty.error(JackPotActivity.this, "Error", Toasty.LENGTH_SHORT).show();
                        return;
                    }
                    // Confetti grows with the multiplier. For example, the 3X day-7 bonus gives
                    // burstNumber 9, which streams 900 particles per second.
                    celebrateWithColors(multiplier*3);
                    Toasty.success(JackPotActivity.this, clicks + " Coins Added to wallet", Toasty.LENGTH_SHORT).show();
                });
    }

    /**
     * Redraws the seven-day streak from a week snapshot checkWeekData has accepted. It uses the
     * first stored key to work out which day of the week today is, then fills dates, click counts,
     * progress, icons and bonus previews, and attaches milestone claim listeners.
     */
    private void setWeekData(DataSnapshot weekSnapshot) {
        // Detaches the milestone listeners of the previous render first; otherwise a listener on
        // an old dateKey could keep restyling a bonus view that now belongs to another date.
        removeListeners(weekBonusListeners);

        ProgressBar bar = findViewById(R.id.week_progress_bar);

        ImageView weekIcon1 = findViewById(R.id.iconw1);
        ImageView weekIcon2 = findViewById(R.id.iconw2);
        ImageView weekIcon3 = findViewById(R.id.iconw3);
        ImageView weekIcon4 = findViewById(R.id.iconw4);
        ImageView weekIcon5 = findViewById(R.id.iconw5);
        ImageView weekIcon6 = findViewById(R.id.iconw6);
         ImageView weekIcon7 = findViewById(R.id.iconw7);

        TextView weekBonus3 = findViewById(R.id.wbonus3);
        TextView weekBonus5 = findViewById(R.id.wbonus5);
        TextView weekBonus7 = findViewById(R.id.wbonus7);

        TextView day1 = findViewById(R.id.title1);
        TextView day2 = findViewById(R.id.title2);
        TextView day3 = findViewById(R.id.title3);
        TextView day4 = findViewById(R.id.title4);
        TextView day5 = findViewById(R.id.title5);
        TextView day6 = findViewById(R.id.title6);
         TextView day7 = findViewById(R.id.title7);

        TextView dateT1 = findViewById(R.id.date1);
        TextView dateT2 = findViewById(R.id.date2);
        TextView dateT3 = findViewById(R.id.date3);
        TextView dateT4 = findViewById(R.id.date4);
        TextView dateT5 = findViewById(R.id.date5);
        TextView dateT6 = findViewById(R.id.date6);
        TextView dateT7 = findViewById(R.id.date7);

        // Today's click count, or 0 when today has no entry yet. Each case fills it only if
        // today's key is present.
        int clicks = 0;
        // Stays 0 when the first key is not within the last seven days, and then the switch below
        // matches no case and nothing on screen is updated.
        int caseNumber = 0;

        // Only the oldest stored day decides which day of the week today is
        for (DataSnapshot daySnapshot :weekSnapshot.getChildren()){
            // The key comparisons map the first stored date to a case: today gives case 1, and
            // getPrevDate(k) gives case k+1. For example, a first key from three days ago gives
            // case 4, so today is day 4.
            if (daySnapshot.getKey().equals(GetTimeAgo.getDateKey())){
                caseNumber = 1;
            } else if (daySnapshot.getKey().equals(GetTimeAgo.getPrevDate(1))){
                caseNumber = 2;
            } else if (daySnapshot.getKey().equals(GetTimeAgo.getPrevDate(2))){
                caseNumber = 3;
            }  else if (daySnapshot.getKey().equals(GetTimeAgo.getPrevDate(3))){
                caseNumber = 4;
            }  else if (daySnapshot.getKey().equals(GetTimeAgo.getPrevDate(4))){
                caseNumber = 5;
            }  else if (daySnapshot.getKey().equals(GetTimeAgo.getPrevDate(5))){
                caseNumber = 6;
            }  else if (daySnapshot.getKey().equals(GetTimeAgo.getPrevDate(6))){
                caseNumber = 7;
            }
            // The unconditional break means only the first child, the lowest key under orderByKey,
            // is ever compared.
            break;
        }

        // In case n, date slot k shows getPrevDayMonth(n-k): the argument starts at n-1 for slot
        // 1, reaches 0 at today's slot n, and ends at n-7 for slot 7. Each day's count is read
        // only when its key exists, and missing days stay 0 in the averages.
        switch (caseNumber){
            case 1 :
                Log.w("TAG", "------------------- case : 1");
                dateT1.setText(GetTimeAgo.getPrevDayMonth(0));
                dateT2.setText(GetTimeAgo.getPrevDayMonth(-1));
                dateT3.setText(GetTimeAgo.getPrevDayMonth(-2));
                dateT4.setText(GetTimeAgo.getPrevDayMonth(-3));
                dateT5.setText(GetTimeAgo.getPrevDayMonth(-4));
                dateT6.setText(GetTimeAgo.getPrevDayMonth(-5));
                dateT7.setText(GetTimeAgo.getPrevDayMonth(-6));

                // Case 1 is reached only when the first key is today's, so today's entry always
                // exists here and the progress is set to 10 without checking.
                bar.setProgress(10);

                if (weekSnapshot.hasChild(GetTimeAgo.getDateKey())){
                    // The value is parsed via its string form, so a stored value that is not a
                    // plain integer would make parseInt throw here and in every similar read
                    // below.
                    clicks = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getDateKey()).getValue());

                    day1.setText( clicks + " Clicks Completed");
                    weekBonus3.setText("1X Coins" + " (~"+clicks +" Coins)");
                }
                weekIcon1.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));

             break;

            case 2 :
                Log.w("TAG", "------------------- case : 2");
                dateT1.setText(GetTimeAgo.getPrevDayMonth(1));
                dateT2.setText(GetTimeAgo.getPrevDayMonth(0));
                dateT3.setText(GetTimeAgo.getPrevDayMonth(-1));
                dateT4.setText(GetTimeAgo.getPrevDayMonth(-2));
                dateT5.setText(GetTimeAgo.getPrevDayMonth(-3));
                dateT6.setText(GetTimeAgo.getPrevDayMonth(-4));
                 dateT7.setText(GetTimeAgo.getPrevDayMonth(-5));
                // Declared inside case 2, but Java scopes it to the whole switch block. Later
                // cases can reuse the name, yet they must assign it first, which is why they reset
                // it to 0.
                int clicks1 = 0;

                bar.setProgress(10);
                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(1))){
                    clicks1 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(1)).getValue());

                    day1.setText( clicks1 + " Clicks Completed");
                    weekBonus3.setText("1X Coins" + " (~"+clicks1 +" Coins)");
                }
                if (weekSnapshot.hasChild(GetTimeAgo.getDateKey())){
                    clicks = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getDateKey()).getValue());

                    day2.setText( clicks + " Clicks Completed");
                    // Averages the first two days with integer division: 30 and 51 clicks show
                    // about 40 coins.
                    weekBonus3.setText("1X Coins" + " (~"+(clicks1+clicks) / 2 +" Coins)");

                    bar.setProgress(20);
                    weekIcon2.setImageResource(R.drawable.ic_done_black_24dp);
                    weekIcon2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }
                weekIcon1.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));

                break;

            case 3 :
                Log.w("TAG", "------------------- case : 3");

                dateT1.setText(GetTimeAgo.getPrevDayMonth(2));
                dateT2.setText(GetTimeAgo.getPrevDayMonth(1));
                dateT3.setText(GetTimeAgo.getPrevDayMonth(0));
                dateT4.setText(GetTimeAgo.getPrevDayMonth(-1));
                dateT5.setText(GetTimeAgo.getPrevDayMonth(-2));
                dateT6.setText(GetTimeAgo.getPrevDayMonth(-3));
                 dateT7.setText(GetTimeAgo.getPrevDayMonth(-4));

                int clicks2 = 0;
                clicks1 = 0;

                bar.setProgress(20);
                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(2))){
                    clicks2 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(2)).getValue());
                    day1.setText( clicks2 + " Clicks Completed");
                }

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(1))){
                    clicks1 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(1)).getValue());
                    day2.setText( clicks1 + " Clicks Completed");
                    weekBonus3.setText("1X Coins" + " (~"+(clicks2+clicks1) / 2 +" Coins)");
                }

                if (weekSnapshot.hasChild(GetTimeAgo.getDateKey())){
                    clicks = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getDateKey()).getValue());
                    day3.setText( clicks + " Clicks Completed");
                    // Day 3 reached today, so the 1X claim is wired for today's key with the
                    // three-day average. For example, 40, 55 and 70 clicks give 165/3 = 55 coins.
                    getWeekBonusStatus(GetTimeAgo.getDateKey(),weekBonus3,(clicks + clicks2 + clicks1)/3, 1,weekIcon3);
                    // Previews the 2X day-5 reward from the three-day average: with the 55 above,
                    // it shows about 110.
                    weekBonus5.setText("2X Coins" + " (~"+((clicks + clicks2 + clicks1) / 3) *2+" Coins)");

                    bar.setProgress(30);
                    // Icon 3 gets only its image here; its tint comes from the getWeekBonusStatus
                    // listener, green while unclaimed and accent once collected.
                    weekIcon3.setImageResource(R.drawable.ic_done_black_24dp);
                }

                weekIcon1.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon2.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));


                break;

            case 4 :
                Log.w("TAG", "------------------- case : 4");
                dateT1.setText(GetTimeAgo.getPrevDayMonth(3));
                dateT2.setText(GetTimeAgo.getPrevDayMonth(2));
                dateT3.setText(GetTimeAgo.getPrevDayMonth(1));
                dateT4.setText(GetTimeAgo.getPrevDayMonth(0));
                dateT5.setText(GetTimeAgo.getPrevDayMonth(-1));
                dateT6.setText(GetTimeAgo.getPrevDayMonth(-2));
                 dateT7.setText(GetTimeAgo.getPrevDayMonth(-3));

                int clicks3 = 0;
                clicks2 = 0;
                clicks1 = 0;

                bar.setProgress(30);

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(3))){
                    clicks3 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(3)).getValue());
                    day1.setText( clicks3 + " Clicks Completed");
                }
                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(2))){
                    clicks2 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(2)).getValue());
                    day2.setText( clicks2 + " Clicks Completed");

                }
                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(1))){
                    clicks1 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(1)).getValue());
                    day3.setText( clicks1 + " Clicks Completed");
                    // From day 4 on, the 1X claim stays keyed to the date day 3 was reached, here
                    // getPrevDate(1), so a claim made yesterday keeps showing as collected.
                    getWeekBonusStatus(GetTimeAgo.getPrevDate(1),weekBonus3,(clicks3 + clicks2 + clicks1) / 3, 1,weekIcon3);
                    weekBonus5.setText("2X Coins" + " (~"+ ((clicks3 + clicks2 + clicks1) / 3) *2 +" Coins)");

                }

                if (weekSnapshot.hasChild(GetTimeAgo.getDateKey())){
                    clicks = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getDateKey()).getValue());
                    day4.setText( clicks + " Clicks Completed");

                    bar.setProgress(40);
                    // Once today's entry exists, the 2X preview is recomputed over four days. For
                    // example, 40, 55, 70 and 35 give (200/4)*2 = 100.
                    weekBonus5.setText("2X Coins" + " (~"+((clicks3+clicks2+clicks1+clicks)/4) *2 +" Coins)");
                    weekIcon4.setImageResource(R.drawable.ic_done_black_24dp);
                    weekIcon4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }

                weekIcon1.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon2.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                // Icon 3 again gets no tint here, so the milestone listener attached above keeps
                // control of its colour.
                weekIcon3.setImageResource(R.drawable.ic_done_black_24dp);

                break;

            case 5 :
                Log.w("TAG", "------------------- case : 5");
                dateT1.setText(GetTimeAgo.getPrevDayMonth(4));
                dateT2.setText(GetTimeAgo.getPrevDayMonth(3));
                dateT3.setText(GetTimeAgo.getPrevDayMonth(2));
                dateT4.setText(GetTimeAgo.getPrevDayMonth(1));
                dateT5.setText(GetTimeAgo.getPrevDayMonth(0));
                dateT6.setText(GetTimeAgo.getPrevDayMonth(-1));
                 dateT7.setText(GetTimeAgo.getPrevDayMonth(-2));

                int clicks4 = 0;
                clicks3 = 0;
                clicks2 = 0;
                clicks1 = 0;

                // Case 5 sets no base progress; the bar moves only when yesterday's or today's
                // entry exists.
                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(4))){
                    clicks4 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(4)).getValue());
                    day1.setText( clicks4 + " Clicks Completed");
                }
                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(3))){
                    clicks3 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(3)).getValue());
                    day2.setText( clicks3 + " Clicks Completed");

                }
                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(2))){
                    clicks2 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(2)).getValue());
                    day3.setText( clicks2 + " Clicks Completed");
                    // The 1X claim is keyed to the day-3 date, two days back, with the average of
                    // the first three days only.
                    getWeekBonusStatus(GetTimeAgo.getPrevDate(2),weekBonus3,(clicks4 + clicks3 + clicks2) / 3, 1,weekIcon3);

                }

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(1))){
                    clicks1 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(1)).getValue());
                    day4.setText( clicks1 + " Clicks Completed");

                    bar.setProgress(40);
                    weekBonus5.setText("2X Coins" + " (~"+ ((clicks4+clicks3+clicks2+clicks1) / 4) * 2 +" Coins)");
                }

                if (weekSnapshot.hasChild(GetTimeAgo.getDateKey())){
                    clicks = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getDateKey()).getValue());
                     day5.setText( clicks + " Clicks Completed");

                    bar.setProgress(50);
                    // Day 5 reached today: the 2X claim is wired to weekBonus5 as twice the
                    // five-day average. For example, a total of 300 clicks gives (300/5)*2 = 120
                    // coins.
                    getWeekBonusStatus(GetTimeAgo.getDateKey(),weekBonus5, ((clicks + clicks4 + clicks3 + clicks2 + clicks1) / 5) * 2, 2,weekIcon5);

                    // The 3X preview uses the same five-day average, times 3: the 300 total above
                    // shows about 180.
                    weekBonus7.setText("3X Coins" + " (~"+((clicks + clicks4 + clicks3 + clicks2 + clicks1) / 5) * 3 +" Coins)");
                    weekIcon5.setImageResource(R.drawable.ic_done_black_24dp);
                }

                weekIcon1.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon2.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon3.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon4.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));

                break;

            case 6 :
                Log.w("TAG", "------------------- case : 6");
                dateT1.setText(GetTimeAgo.getPrevDayMonth(5));
                dateT2.setText(GetTimeAgo.getPrevDayMonth(4));
                dateT3.setText(GetTimeAgo.getPrevDayMonth(3));
                dateT4.setText(GetTimeAgo.getPrevDayMonth(2));
                dateT5.setText(GetTimeAgo.getPrevDayMonth(1));
                dateT6.setText(GetTimeAgo.getPrevDayMonth(0));
                 dateT7.setText(GetTimeAgo.getPrevDayMonth(-1));

                int clicks5 = 0;
                clicks4 = 0;
                clicks3 = 0;
                clicks2 = 0;
                clicks1 = 0;

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(5))){
                    clicks5 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(5)).getValue());
                    day1.setText( clicks5 + " Clicks Completed");
                }
                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(4))){
                    clicks4 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(4)).getValue());
                    day2.setText( clicks4 + " Clicks Completed");

                }

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(3))){
                    clicks3 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(3)).getValue());
                    day3.setText( clicks3 + " Clicks Completed");
                    // Case 6 keys the 1X claim to the day-3 date, three days back.
                    getWeekBonusStatus(GetTimeAgo.getPrevDate(3),weekBonus3,(clicks5 + clicks4 + clicks3) / 3, 1,weekIcon3);

                }

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(2))){
                    clicks2 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(2)).getValue());
                    day4.setText( clicks2 + " Clicks Completed");
                     // The 3X preview first appears from four days, then is overwritten below with
                     // the six-day average once today's entry exists.
                     weekBonus7.setText("3X Coins" + " (~"+((clicks5 + clicks4+ clicks3 + clicks2) / 4) * 3 +" Coins)");
                }

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(1))){
                    clicks1 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(1)).getValue());
                    day5.setText( clicks1 + " Clicks Completed");

                    bar.setProgress(50);
                    // The 2X claim is keyed to the day-5 date, yesterday, and needs that entry to
                    // exist before it is wired.
                    getWeekBonusStatus(GetTimeAgo.getPrevDate(1),weekBonus5, ((clicks5 + clicks4 + clicks3 + clicks2 + clicks1) / 5) * 2, 2,weekIcon5);
                }

                if (weekSnapshot.hasChild(GetTimeAgo.getDateKey())){
                    clicks = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getDateKey()).getValue());
                    day6.setText( clicks + " Clicks Completed");
                    weekIcon6.setImageResource(R.drawable.ic_done_black_24dp);

                    bar.setProgress(60);
                    // Six-day 3X preview: a total of 420 clicks gives (420/6)*3 = 210.
                    weekBonus7.setText("3X Coins" + " (~"+((clicks + clicks5 + clicks4 + clicks3 + clicks2 + clicks1) / 6) * 3 +" Coins)");
                    weekIcon6.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }

                weekIcon1.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon2.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon3.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon4.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon5.setImageResource(R.drawable.ic_done_black_24dp);

                break;

            case 7 :
                Log.w("TAG", "------------------- case : 7");
                dateT1.setText(GetTimeAgo.getPrevDayMonth(6));
                dateT2.setText(GetTimeAgo.getPrevDayMonth(5));
                dateT3.setText(GetTimeAgo.getPrevDayMonth(4));
                dateT4.setText(GetTimeAgo.getPrevDayMonth(3));
                dateT5.setText(GetTimeAgo.getPrevDayMonth(2));
                dateT6.setText(GetTimeAgo.getPrevDayMonth(1));
                 dateT7.setText(GetTimeAgo.getPrevDayMonth(0));

                int clicks6 = 0;
                clicks5 = 0;
                clicks4 = 0;
                clicks3 = 0;
                clicks2 = 0;
                clicks1 = 0;

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(6))){
                    clicks6 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(6)).getValue());
                    day1.setText( clicks6 + " Clicks Completed");
                }
                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(5))){
                    clicks5 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(5)).getValue());
                    day2.setText( clicks5 + " Clicks Completed");

                }

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(4))){
                    clicks4 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(4)).getValue());
                    day3.setText( clicks4 + " Clicks Completed");

                    // Case 7 keys the 1X claim to the day-3 date, four days back, while still
                    // averaging only the first three days.
                    getWeekBonusStatus(GetTimeAgo.getPrevDate(4),weekBonus3,(clicks6 + clicks5 + clicks4) / 3, 1,weekIcon3);

                }

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(3))){
                    clicks3 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(3)).getValue());
                    day4.setText( clicks3 + " Clicks Completed");

                }

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(2))){
                    clicks2 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(2)).getValue());
                    day5.setText( clicks2 + " Clicks Completed");

                    // The 2X claim is keyed to the day-5 date, two days back, with the five-day
                    // average.
                    getWeekBonusStatus(GetTimeAgo.getPrevDate(2),weekBonus5, ((clicks6 + clicks5 + clicks4 + clicks3 + clicks2) / 5) * 2, 2,weekIcon5);
                }

                if (weekSnapshot.hasChild(GetTimeAgo.getPrevDate(1))){
                    clicks1 = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getPrevDate(1)).getValue());
                    day6.setText( clicks1 + " Clicks Completed");

                    bar.setProgress(60);
                    weekBonus7.setText("3X Coins" + " (~"+((clicks6 + clicks5 + clicks4 + clicks3 + clicks2 + clicks1) / 6) * 3 +" Coins)");

                }

                if (weekSnapshot.hasChild(GetTimeAgo.getDateKey())){
                    clicks = Integer.parseInt("" +weekSnapshot.child(GetTimeAgo.getDateKey()).getValue());
                    day7.setText( clicks + " Clicks Completed");

                    weekIcon7.setImageResource(R.drawable.ic_done_black_24dp);
                    bar.setProgress(70);
                    // Day 7 reached today: the 3X claim uses the seven-day average times 3. Seven
                    // days of 100 clicks give (700/7)*3 = 300 coins.
                    getWeekBonusStatus(GetTimeAgo.getDateKey(),weekBonus7, ((clicks6 + clicks5 + clicks4 + clicks3 + clicks2 + clicks1 + clicks) / 7) * 3, 3,weekIcon7);

                }

                weekIcon1.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon2.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon3.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon4.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                weekIcon5.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon6.setImageResource(R.drawable.ic_done_black_24dp);
                weekIcon6.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));

                break;
        }



    }


    /**
     * Deletes the week entries and the week claim markers as two separate writes, so one can
     * succeed while the other fails. The empty completion handlers ignore either outcome.
     */
    private void clearWeekData() {
        FirebaseDatabase.getInstance().getReference().child("UserClicks")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("week")
                .setValue(null)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });

        // bWeek is cleared too, so milestone claims from the lapsed week do not show as collected
        // when a new week reaches the same dates.
        FirebaseDatabase.getInstance().getReference().child("UserClicks")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("bWeek")
                .setValue(null)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * Listens to today's daily record. The date key is computed once, when the listener is added,
     * so this listener keeps following that date for as long as the activity lives.
     */
    private void checkBonusData() {
        Log.w("TAG", "----------------check Bonus data ------------- " );
        Query query = FirebaseDatabase.getInstance().getReference().child("UserClicks")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("daily")
                .child(GetTimeAgo.getDateKey());
        listeners.put(query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing record leaves the stage buttons in their layout state;
                        // setBonusData runs only when the node holds data.
                        if (snapshot.exists() && snapshot.getValue() != null){
                            setBonusData(snapshot);
                        } else {
                            Log.w("TAG", "check Bonus data :  no Children" );
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.w("TAG", "check Bonus data : " + error);

                    }
                }), query);
    }

    /**
     * Renders the four daily stages from today's record: progress, done icons, collected or
     * collectable styling, and the total of collected coins. It runs again on every change,
     * including the ones giveBonus writes.
     */
    private void setBonusData(DataSnapshot snapshot) {

        ProgressBar bar = findViewById(R.id.progress_bar);
        ImageView iconC1 = findViewById(R.id.iconc1);
        ImageView iconC2 = findViewById(R.id.iconc2);
        ImageView iconC3 = findViewById(R.id.iconc3);
        ImageView iconC4 = findViewById(R.id.iconc4);

        int bonusCoins = 0;
        // A record without a click child turns into the text null, and parseInt then throws.
        int clicks = Integer.parseInt("" +snapshot.child("click").getValue());

        // The stage markers c1 to c4 are written by giveBonus. Their presence alone, whatever the
        // value, counts as collected.
        boolean c1Redeemed = snapshot.hasChild("c1");
        boolean c2Redeemed = snapshot.hasChild("c2");
        boolean c3Redeemed = snapshot.hasChild("c3");
        boolean c4Redeemed = snapshot.hasChild("c4");

        Log.w("TAG", "setBonusData clicks : " + clicks);

        // Maps clicks to bar progress in pieces. For example, 10 clicks give 18, 25 to 28 give 40,
        // 40 give 52, 50 to 53 give 62 and 75 give 25-25+75 = 75. Past 100, the same formula is
        // capped, so 112 or more clicks show 100. Zero or negative counts fall to the last branch
        // unchanged.
        if (clicks >= 1 && clicks <= 3){
            bar.setProgress(10);
        } else if (clicks > 3 && clicks < 25){
            bar.setProgress(clicks + 8);
        } else if (clicks >= 25 && clicks <= 28){
            bar.setProgress(40);
        } else if (clicks > 28 && clicks < 50){
            bar.setProgress(clicks + 12);
        } else if (clicks >= 50 && clicks <= 53){
            bar.setProgress(62);
        } else if (clicks > 53 && clicks <= 100){
            bar.setProgress(25-(clicks/3) + clicks);
        } else if (clicks > 100){
            bar.setProgress(Math.min(25-(clicks/3) + clicks, 100));
        } else {
            bar.setProgress(Math.min(clicks, 100));
        }

        // Stage thresholds are 1, 25, 50 and 100 clicks, worth 3, 15, 40 and 100 coins. bonusCoins
        // sums only the stages already collected.
        if (clicks >= 1){
            iconC1.setImageResource(R.drawable.ic_done_black_24dp);
            if (c1Redeemed){
                Log.w("TAG", "c1 redeemed : true");
                bonusCoins += 3;
                // Disabling is what blocks further taps: a click handler from an earlier unclaimed
                // render is never removed, but a disabled view does not deliver clicks.
                click1.setEnabled(false);
                click1.setText("Collected");
                click1.setTextColor(getResources().getColor(R.color.background));
                iconC1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));

            } else {
                Log.w("TAG", "c1 redeemed : false");
                    iconC1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                    click1.setTextColor(getResources().getColor(R.color.colorGreen));
                    click1.setText("Collect\nBonus");
                    new Boom(click1);
                // clicks is captured from this render and passed to giveBonus, which uses it for
                // stage 3's week entry.
                click1.setOnClickListener(view -> {
                    giveBonus(1,clicks);
                });
            }
        }

        if (clicks >= 25){
            iconC2.setImageResource(R.drawable.ic_done_black_24dp);

            if (c2Redeemed){
                Log.w("TAG", "c2 redeemed : true");
                bonusCoins += 15;

                click2.setEnabled(false);
                click2.setText("Collected");
                click2.setTextColor(getResources().getColor(R.color.background));
                iconC2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));

            } else {
                Log.w("TAG", "c2 redeemed : false");
                iconC2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                click2.setTextColor(getResources().getColor(R.color.colorGreen));
                click2.setText("Collect\nBonus");
                new Boom(click2);
                click2.setOnClickListener(view -> {
                    giveBonus(2,clicks);
                });
            }
        }

        if (clicks >= 50){
            iconC3.setImageResource(R.drawable.ic_done_black_24dp);
            if (c3Redeemed){
                bonusCoins += 40;

                click3.setTextColor(getResources().getColor(R.color.background));
                click3.setText("Collected");
                click3.setEnabled(false);
                iconC3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));

            } else {
                iconC3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                click3.setText("Collect\nBonus");
                click3.setTextColor(getResources().getColor(R.color.colorGreen));
                new Boom(click3);
                click3.setOnClickListener(view -> {
                    // Stage 3 can be collected only after stage 2. The flag comes from this
                    // render, but the listener re-runs setBonusData after every write to the
                    // record, so it stays current.
                    if (c2Redeemed){
                        giveBonus(3,clicks);
                    } else {
                        Toasty.info(JackPotActivity.this, "First Collect Stage 2 bonus", Toasty.LENGTH_SHORT).show();
                    }

                });
            }
        }

        if (clicks >= 100){
            iconC4.setImageResource(R.drawable.ic_done_black_24dp);
            if (c4Redeemed){
                bonusCoins += 100;

                click4.setTextColor(getResources().getColor(R.color.background));
                click4.setText("Collected");
                click4.setEnabled(false);
                iconC4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));

            } else {
                iconC4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
                click4.setText("Collect\nBonus");
                click4.setTextColor(getResources().getColor(R.color.colorGreen));
                new Boom(click4);
                click4.setOnClickListener(view -> {
                    // Stage 4 likewise requires stage 3 to be collected first; stages 1 and 2 have
                    // no prerequisite.
                    if (c3Redeemed){
                        giveBonus(4,clicks);
                    } else {
                        Toasty.info(JackPotActivity.this, "First Collect Stage 3 bonus", Toasty.LENGTH_SHORT).show();
                    }
                });
            }
        }

        ((TextView)findViewById(R.id.bonusText)).setText(""+bonusCoins);
        ((TextView)findViewById(R.id.clickCount)).setText(""+clicks);
    }

    /**
     * Credits one daily stage through a single multi-path update: wallet increment, history entry
     * and stage marker, plus a week entry for stages 3 and 4. Then it shows confetti for stages
     * above 1 and a toast.
     */
    private void giveBonus(int bonusNumber,int clicks) {
        // The initial 40 is overwritten in every case below, so the toast amount always matches
        // the coins the case credits.
        int coins = 40;
        boolean celebrate = true;

        Map<String, Object> dataMap = new HashMap<>();

        switch (bonusNumber){
            case 1 :
                coins = 3;
                dataMap.put("UserWallet/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/wallet",
                        ServerValue.increment(coins));

                // History is keyed by date and stage, so a second collection of the same stage on
                // the same day overwrites the entry instead of adding one.
                dataMap.put("UserWallet/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/history/"+GetTimeAgo.getDateKey()+"_c1",3);
                // Writing the marker changes today's daily record, so the checkBonusData listener
                // redraws the stage as collected.
                dataMap.put("UserClicks/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/daily/"+GetTimeAgo.getDateKey()+"/c1",1);

                celebrate = false;
                break;
            case 2:
                coins = 15;
                dataMap.put("UserWallet/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/wallet",
                        ServerValue.increment(coins));
                dataMap.put("UserWallet/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/history/"+GetTimeAgo.getDateKey()+"_c2",15);
                dataMap.put("UserClicks/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/daily/"+GetTimeAgo.getDateKey()+"/c2",1);
                break;
            case 3 :
                coins = 40;
                dataMap.put("UserWallet/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/wallet",
                        ServerValue.increment(coins));
                dataMap.put("UserWallet/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/history/"+GetTimeAgo.getDateKey()+"_c3",40);
                dataMap.put("UserClicks/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/daily/"+GetTimeAgo.getDateKey()+"/c3",1);

                // Stage 3 is what records a day in the week: today's clicks, capped at 100. That
                // write triggers checkWeekData, so a day counts toward the streak only once stage
                // 3 is collected.
                if (clicks <= 100){
                    dataMap.put("UserClicks/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/week/"+GetTimeAgo.getDateKey(),clicks);
                } else {
                    dataMap.put("UserClicks/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/week/"+GetTimeAgo.getDateKey(),100);
                }

                break;
            case 4 :
                coins = 100;
                dataMap.put("UserWallet/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/wallet",
                        ServerValue.increment(coins));
                dataMap.put("UserWallet/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/history/"+GetTimeAgo.getDateKey()+"_c4",100);
                dataMap.put("UserClicks/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/daily/"+GetTimeAgo.getDateKey()+"/c4",1);
                // Stage 4 overwrites today's week entry with 100, which is also the most stage 3
                // can write.
                dataMap.put("UserClicks/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/week/"+GetTimeAgo.getDateKey(),100);
                break;
            default :
                coins = 3;
                celebrate = false;
                break;
        }
        // Copies into effectively final locals, which Java requires before the lambda below can
        // read them.
        boolean finalCelebrate = celebrate;
        int finalCoins = coins;
        FirebaseDatabase
                .getInstance()
                .getReference()
                .updateChildren(dataMap)
                .addOnCompleteListener(task -> {
                    // On failure nothing is credited and only an error toast appears; the stage
                    // stays collectable because its marker was never written.
                    if (!task.isSuccessful()) {
                        Toasty.error(JackPotActivity.this, "Error", Toasty.LENGTH_SHORT).show();
                        return;
                    }
                    if (finalCelebrate){
                        // For example, stage 4 gives burstNumber 8, which streams 800 particles
                        // per second; stage 1 never celebrates.
                        celebrateWithColors(bonusNumber*2);
                    }

                    Toasty.success(JackPotActivity.this, finalCoins + " Coins Added to wallet", Toasty.LENGTH_SHORT).show();
                });
    }

    /**
     * Streams confetti from a horizontal line just above the view, reaching 50 pixels past each
     * side edge. Particles fly in all directions at speeds from 2 to 10, fade out over a 1500 ms
     * life, and are emitted for 3000 ms at burstNumber*100 per second.
     */
    private void celebrateWithColors(int burstNumber) {

        KonfettiView konfettiView = findViewById(R.id.viewKonfetti);

        konfettiView.build()
                .addColors(getResources().getColor(R.color.gradientLightBlue),getResources().getColor(R.color.gradientLightGreen),getResources().getColor(R.color.colorRedSub))
                .setDirection(0.0, 359.0)
                .setSpeed(2f, 10f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1500L)
                .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                .addSizes(new Size(15, 5f))
                .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                .streamFor(burstNumber*100, 3000L);

    }
}
