/*
 * Runs the signed-in home screen: a bottom bar that switches among three fragments, a right-hand
 * drawer menu, a live coin balance, a daily click-bonus ticker, and a Pollfish survey offerwall
 * whose rewards are credited to the user's wallet. onCreate builds the views and the survey
 * parameters once and defines an auth-state listener. onStart registers that listener, and each
 * time it reports a user it wires the bottom bar, recreates the fragments and attaches the bonus
 * and wallet database listeners. onStop detaches the auth listener and those per-start listeners,
 * while the maintenance and update listeners attached in onCreate stay until onDestroy. When an
 * auth callback reports no user, the activity starts LoginActivity and finishes.
 */
package com.jaltatro.ytcreatorszone;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.astritveliu.boom.Boom;
import com.jaltatro.ytcreatorszone.auth.LoginActivity;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.pollfish.Pollfish;
import com.pollfish.builder.Params;
import com.pollfish.builder.Position;
import com.pollfish.callback.PollfishOpenedListener;
import com.pollfish.callback.PollfishSurveyCompletedListener;
import com.pollfish.callback.PollfishSurveyNotAvailableListener;
import com.pollfish.callback.PollfishSurveyReceivedListener;
import com.pollfish.callback.SurveyInfo;
import com.squareup.picasso.Picasso;
import com.tomer.fadingtextview.FadingTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Also serves as the Pollfish callback for received, unavailable and completed surveys; the
 * completed callback is the one that credits coins.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, PollfishSurveyReceivedListener, PollfishSurveyNotAvailableListener, PollfishSurveyCompletedListener {

    /**
     * Index of the selected bottom-bar tab, read by changeFragment: 0 is the home feed, 1 is watch
     * time and 2 is campaign. It starts at 0 and survives stop and start, so the auth callback on
     * the next start reopens the last chosen tab.
     */
    int traceFrag = 0;

    View bottomNavigation;
    DrawerLayout mdrawer;
    TextView coinCount;
    /**
     * All three fragments are null until the first auth callback reports a user, and each such
     * callback replaces them with new instances.
     */
    private HomeFeedFragment homeFeedFragment;
    private WatchTimeFragment watchTimeFragment;
    private CampaignFragment campaignFragment;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;

    private CardView coinButton;
    private LinearLayout viewLayout;
    /**
     * Built only in onCreate when a user is signed in and null otherwise; onResume checks this
     * before re-initialising Pollfish.
     */
    private Params params;
    /** Persistent database listeners, each with the query it listens to: added on create, removed on destroy. */
    private final Map<ValueEventListener, Query> createdListeners = new HashMap<>();
    /** The same for those that the auth listener adds on each start: removed on stop. */
    private final Map<ValueEventListener, Query> startedListeners = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FirebaseAnalytics.getInstance(this);

        JodaTimeAndroid.init(this);
        // Seeds the click ticker with zero values; setBonusData replaces them once today's entry
        // has been read.
        String[] texts = {"0 Clicks", "0 Bonus"};
        FadingTextView ftv = findViewById(R.id.clicks);
        ftv.setTexts(texts);


        FadingTextView offersView = findViewById(R.id.stv_example);
        // Fills 100 ticker lines at random. Index 0 is always empty, and for each other index a
        // coin flip picks one of two tables, where any roll a table does not list leaves the line
        // empty. Example: a true flip then a roll of 7 gives the 600-coin offer, and a true flip
        // then a roll of 0 gives an empty line. Names in the lines come from getNewName, drawn
        // fresh for each line.
        String[] offers = new String[100];
        Random rand = new Random();
        offers[0] = "";
        for (int i = 1; i < 100; i++) {
            if ((rand.nextBoolean())) {
                int a = rand.nextInt(10);
                switch (a) {
                    case 10:
                    case 8:
                    case 6:
                    case 3:
                    case 0:
                        offers[i] = "";
                        break;
                    case 7:
                        offers[i] = "Buy 600 Coins @ ₹199.00, Get 600 Views";
                        break;
                    case 4:
                        offers[i] = getNewName() + " purchased 4500 coins @ ₹999";
                        break;
                    case 9:
                        offers[i] = "Buy 10,000 Coins @ ₹1999.00 & Save 42%";
                        break;
                    case 1:
                        offers[i] = "Buy 10,000 Coins @ ₹1999.00, Get 165 Hours WatchTime";
                        break;
                    case 2:
                        offers[i] = "Get 4500 Coins @ ₹999.00, Get 75 Hours WatchTime";
                        break;
                    case 5:
                        offers[i] = getNewName() + " purchased 10,000 Coins in just @ ₹1999";
                        break;
                    default:
                        offers[i] = "";
                }

            } else {
                // This table draws from 0 to 10, so a roll of 10 can occur here.
                int a = rand.nextInt(11);
                switch (a) {
                    case 4:
                        offers[i] = "Best Offer: Buy 4500 Coins & Save 33%";
                        break;
                    case 1:
                        offers[i] = getNewName() + " purchased 600 coins @ ₹199";
                        break;
                    case 9:
                        // The hour count here is drawn from 0 to 199, and the view count below
                        // from 0 to 499.
                        offers[i] = getNewName() + " got " + (rand.nextInt(200)) + " Hours WatchTime";
                        break;
                    case 7:
                        offers[i] = getNewName() + " got " + (rand.nextInt(500)) + " Views";
                        break;
                    case 6:
                        offers[i] = getNewName() + " got 75 Hours WatchTime in just @ ₹999";
                        break;
                    case 5:
                        offers[i] = "Complete Surveys & get upto 1000 Free Coins daily\uD83D\uDC46";
                        break;
                    case 10:
                        offers[i] = getNewName() + " got 165 Hours WatchTime in just @ ₹1999";
                        break;
                    case 2:
                        offers[i] = getNewName() + " purchased 2000 coins @ ₹499";
                        break;
                    default:
                        offers[i] = "";
                }
            }
        }


        // Two blank entries keep the ticker empty unless the check below passes. The random lines
        // replace them only when a network is connected and the "verify" entry in the "Settings"
        // preferences is the string "true"; the default "false" covers a missing key.
        offersView.setTexts(new String[]{" ", " "});
        SharedPreferences prf = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String t = prf.getString("verify", "false");
        if (isDeviceOnline() && t.equals("true")) {
            offersView.setTexts(offers);
        }


        Sprite rotatingCircle = SpriteFactory.create(Style.ROTATING_CIRCLE);
        rotatingCircle.setColor(Color.parseColor("#376DF6"));
        NavigationView navigationView = findViewById(R.id.nav_view_right);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list leaves the drawer menu icons in their own colours instead of a uniform
        // tint.
        navigationView.setItemIconTintList(null);
        View header = navigationView.inflateHeaderView(R.layout.navigation_header);

        TextView nameView = header.findViewById(R.id.nameView);
        TextView mailView = header.findViewById(R.id.emailView);
        CircleImageView profileImage = header.findViewById(R.id.imageView);
        CircleImageView drawerIcon = findViewById(R.id.drawer_icon);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Everything in this block needs a user signed in at creation time: the survey parameters
        // use the user's uid as request id, and the drawer header shows the name, email and photo.
        // Without a user, coinButton, viewLayout and params stay null.
        if (user != null) {
            ConstraintLayout dl = findViewById(R.id.constraintLayout2);
            // Tapping this area opens JackPotActivity, the same screen as the drawer's dashboard
            // item.
            dl.setOnClickListener(v -> {
                Intent intent = new Intent(MainActivity.this, JackPotActivity.class);
                startActivity(intent);
            });

            coinButton = findViewById(R.id.coinButton);
            viewLayout = findViewById(R.id.view);
            // The offerwall is drawn inside viewLayout, and the listeners keep coinButton and that
            // layout in step. Not-eligible and rejected hide the button. Opening slides the layout
            // in and hides the button. Closing slides the layout out and then shows the button
            // only if a survey is still present.
            params = new Params.Builder("YOUR_POLLFISH_API_KEY")
                    .releaseMode(true)
                    .indicatorPosition(Position.MIDDLE_LEFT)
                    .offerwallMode(true)
                    .rewardMode(true)
                    .userLayout(viewLayout)
                    .pollfishUserNotEligibleListener(() -> { // Optional method to listen to a User Not Eligible event
                        coinButton.setVisibility(View.GONE);
                    })
                    .pollfishUserRejectedSurveyListener(() -> coinButton.setVisibility(View.GONE))
                    .pollfishClosedListener(() -> {
                        // Called when the survey is being closed
                        YoYo.with(Techniques.SlideOutLeft)
                                .onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        // Runs after the slide-out has finished, so the layout
                                        // disappears only once the animation completes.
                                        viewLayout.setVisibility(View.GONE);
                                        if (Pollfish.isPollfishPresent()) {
                                            coinButton.setVisibility(View.VISIBLE);
                                        } else {
                                            coinButton.setVisibility(View.GONE);
                                        }
                                    }
                                })
                                .playOn(viewLayout);
                    })
                    .pollfishOpenedListener(new PollfishOpenedListener() {
                        @Override
                        public void onPollfishOpened() {
                            // Called when the survey panel is opened
                            YoYo.with(Techniques.SlideInLeft)
                                    .onStart(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            coinButton.setVisibility(View.GONE);
                                            viewLayout.setVisibility(View.VISIBLE);
                                        }
                                    })
                                    .playOn(viewLayout);
                        }
                    })
                    .requestUUID(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .build();


            //Set Button action event to show poll fish survey on click event
            coinButton.setOnClickListener(view1 -> {
                // A loaded survey is shown directly. Otherwise a new initialisation starts, and
                // the survey-received callback shows the button again once a survey arrives.
                if (Pollfish.isPollfishPresent()) {
                    Pollfish.show();
                } else {
                    Pollfish.initWith(this, params);
                }
            });


            // Starts loading a survey right away; onPollfishSurveyReceived or
            // onPollfishSurveyNotAvailable then decides whether coinButton is shown.
            Pollfish.initWith(this, params);
            nameView.setText(user.getDisplayName());
            mailView.setText(user.getEmail());

            // The same photo is loaded into both the header image and the toolbar icon, and each
            // shows the person drawable until its image arrives.
            Picasso.get().load(user.getPhotoUrl()).placeholder(R.drawable.person).into(profileImage);
            Picasso.get().load(user.getPhotoUrl()).placeholder(R.drawable.person).into(drawerIcon);

            // Both checks attach listeners that are kept in createdListeners, so they stay active
            // until onDestroy rather than until onStop.
            checkMaintenance();
            checkUpdate();
        }

        mdrawer = findViewById(R.id.drawerid);
        // The drawer opens from the end edge, where the navigation view sits; the click is wired
        // whether or not a user is signed in.
        drawerIcon.setOnClickListener(view -> mdrawer.openDrawer(Gravity.END));


        auth = FirebaseAuth.getInstance();
        // Firebase calls an auth-state listener right after registration and again on each sign-in
        // or sign-out. So this body runs on every onStart and again after logout.
        mAuthStateListener = auth -> {
            if (auth.getCurrentUser() == null) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                // Each run adds new bonus and wallet listeners to startedListeners; onStop removes
                // them, so they do not pile up across starts.
                checkBonusData(texts, ftv);
                coinCount = findViewById(R.id.coin_count);
                bottomNavigation = findViewById(R.id.bottom_view);
                ImageView homeIcon = bottomNavigation.findViewById(R.id.home);
                ImageView timeIcon = bottomNavigation.findViewById(R.id.time);
                ImageView campIcon = bottomNavigation.findViewById(R.id.camp);
                new Boom(homeIcon);
                new Boom(timeIcon);
                new Boom(campIcon);
                // Each tab click records its index, tints its own icon in the highlight colour and
                // the other two white, and then swaps the fragment.
                homeIcon.setOnClickListener(view -> {
                    traceFrag = 0;
                    timeIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    campIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    homeIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#84FFFF")));
                    changeFragment();
                });
                timeIcon.setOnClickListener(view -> {
                    traceFrag = 1;
                    homeIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    campIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    timeIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#84FFFF")));
                    changeFragment();
                });
                campIcon.setOnClickListener(view -> {
                    traceFrag = 2;
                    homeIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    timeIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    campIcon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#84FFFF")));
                    changeFragment();
                });
                findViewById(R.id.d_layout).setOnClickListener(view -> mdrawer.openDrawer(Gravity.END));


                // The fragments must exist before changeFragment runs below; because they are
                // recreated on every start, a tab shown after a restart is a new instance.
                watchTimeFragment = new WatchTimeFragment();
                homeFeedFragment = new HomeFeedFragment(this, mdrawer);
                campaignFragment = new CampaignFragment(this, mdrawer);

                // Shows the tab chosen by traceFrag, which is 0 on the first start.
                changeFragment();
                setCoins();
            }
        };
    }


    /**
     * Returns true only when an active network exists and is connected; with no active network the
     * getter returns null and the result is false.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Listens to the user's last two "daily" entries in key order and reconciles them with today's
     * date key from GetTimeAgo. With two entries, if one is today's, the whole daily node is
     * rewritten to hold only that entry, and the rewrite fires this listener again with a single
     * child. With two entries and neither one today's, nothing changes.
     */
    private void checkBonusData(String[] texts, FadingTextView ftv) {
        Log.w("TAG", "----------------check Bonus data ------------- ");
        Query query = FirebaseDatabase.getInstance().getReference().child("UserClicks").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("daily").orderByKey().limitToLast(2);
        startedListeners.put(query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.hasChildren()) {
                    Log.w("TAG", "check Bonus data :  hasChildren");
                    if (snapshot.getChildrenCount() > 1) {
                        // Keep only today's entry
                        for (DataSnapshot s : snapshot.getChildren()) {
                            if (s.getKey().equals(GetTimeAgo.getDateKey())) {
                                clearDailyBonusData(s, 0);
                                break;
                            }
                        }
                    } else {
                        // With one entry, today's is displayed and an older one is deleted. After
                        // the deletion the listener fires with no children, and the ticker keeps
                        // its previous texts.
                        for (DataSnapshot s : snapshot.getChildren()) {
                            if (s.getKey().equals(GetTimeAgo.getDateKey())) {
                                setBonusData(s, ftv);
                                break;
                            } else {
                                clearDailyBonusData(s, 1);
                            }
                        }
                    }
                } else {
                    Log.w("TAG", "check Bonus data :  no Children");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.w("TAG", "check Bonus data : " + error);
            }
        }), query);

    }


    /**
     * Turns today's click count into the progress bar, the four step badges and the bonus ticker.
     * Steps are reached at 1, 25, 50 and 100 clicks. A child c1 to c4 marks its step redeemed and
     * gives the badge the accent tint; otherwise the badge is green and adds 3, 15, 40 or 100 to
     * the unredeemed bonus.
     */
    private void setBonusData(DataSnapshot snapshot, FadingTextView ftv) {
        ProgressBar bar = findViewById(R.id.progress_bar);
        TextView step1 = findViewById(R.id.step1);
        TextView step2 = findViewById(R.id.step2);
        TextView step3 = findViewById(R.id.step3);
        TextView step4 = findViewById(R.id.step4);

        // The count is read through string conversion, so a missing "click" child yields "null"
        // and parseInt throws NumberFormatException.
        int clicks = Integer.parseInt((snapshot.child("click").getValue() + ""));
        int bonus = 0;
        boolean c1r = snapshot.hasChild("c1");
        boolean c2r = snapshot.hasChild("c2");
        boolean c3r = snapshot.hasChild("c3");
        boolean c4r = snapshot.hasChild("c4");
        Log.w("TAG", "setBonusData clicks : " + clicks);
        //---------PROGRESS SET ---------------------
        if (clicks >= 1 && clicks <= 3) {
            bar.setProgress(5);
        } else if (clicks > 3 && clicks < 25) {
            bar.setProgress(clicks + 5);
        } else if (clicks >= 25 && clicks <= 28) {
            bar.setProgress(34);
        } else if (clicks > 28 && clicks < 50) {
            bar.setProgress(clicks + 10);
        } else if (clicks >= 50 && clicks <= 53) {
            bar.setProgress(68);
        } else if (clicks > 53 && clicks < 99) {
            bar.setProgress(33 - clicks / 3 + clicks);
        } else {
            bar.setProgress(Math.min(clicks, 100));
        }

        //--------------- STEP SET -------------------------
        if (clicks >= 1) {
            if (c1r) {
                Log.w("TAG", "c1 redeemed : true");
                step1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            } else {
                Log.w("TAG", "c1 redeemed : false");
                bonus = bonus + 3;
                step1.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
            }
        }

        if (clicks >= 25) {
            if (c2r) {
                Log.w("TAG", "c2 redeemed : true");
                step2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            } else {
                Log.w("TAG", "c2 redeemed : false");
                bonus = bonus + 15;
                step2.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
            }
        }

        if (clicks >= 50) {
            if (c3r) {
                step3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            } else {
                bonus = bonus + 40;
                step3.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
            }
        }

        if (clicks >= 100) {
            if (c4r) {
                step4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));

            } else {
                bonus = bonus + 100;
                step4.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
            }
        }

        //------------- BONUS TEXT SET ---------------------
        final int finalBonus = bonus;
        String[] texts;
        // A positive bonus cycles the count, the bonus and a redeem prompt in the accent colour
        // every second. Otherwise the ticker cycles the plain count every two seconds, plus "0
        // Bonus" unless all four steps are redeemed.
        if (finalBonus > 0) {
            texts = new String[]{clicks + " Clicks", finalBonus + " Bonus", "Click To", "Redeem"};
            ftv.setTextColor(getResources().getColor(R.color.colorAccent));
            ftv.setTimeout(1000, TimeUnit.MILLISECONDS);
            ftv.setTexts(texts);
        } else {
            if (c1r && c2r && c3r && c4r) {
                texts = new String[]{clicks + " Clicks"};
            } else {
                texts = new String[]{clicks + " Clicks", finalBonus + " Bonus"};
            }
            ftv.setTextColor(Color.parseColor("#311B92"));
            ftv.setTimeout(2000, TimeUnit.MILLISECONDS);
            ftv.setTexts(texts);
        }
        // After 12 seconds the ticker returns to the plain two-second form, which ends the redeem
        // prompt. Each data change schedules its own reset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ftv.setTextColor(Color.parseColor("#311B92"));
                ftv.setTimeout(2000, TimeUnit.MILLISECONDS);
                if (c1r && c2r && c3r && c4r) {
                    ftv.setTexts(new String[]{clicks + " Clicks"});
                } else {
                    ftv.setTexts(new String[]{clicks + " Clicks", finalBonus + " Bonus"});
                }
            }
        }, 12000);
    }


    /**
     * When c is 1, only the given date entry is deleted. For any other c, the whole daily node is
     * deleted, and once that completes the entry's click and c1 to c4 values from the old snapshot
     * are written back under its date key. Other children of the entry are not copied; for
     * example, key K with click and c1 yields the paths "K/click" and "K/c1".
     */
    private void clearDailyBonusData(DataSnapshot snapshot, int c) {
        DatabaseReference reff = FirebaseDatabase.getInstance().getReference().child("UserClicks").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("daily");
        if (c == 1) {
            reff.child(snapshot.getKey()).removeValue().addOnCompleteListener(task -> {
                Log.w("TAG", "clearDailyBonusData : " + snapshot.getKey());
            });
        } else {
            // The write-back starts only after the removal completes, so the restored values land
            // after the node has been cleared.
            reff.removeValue().addOnCompleteListener(task -> {
                Map map = new HashMap();
                if (snapshot.hasChild("click")) {
                    map.put(snapshot.getKey() + "/click", snapshot.child("click").getValue());
                }
                if (snapshot.hasChild("c1")) {
                    map.put(snapshot.getKey() + "/c1", snapshot.child("c1").getValue());
                }
                if (snapshot.hasChild("c2")) {
                    map.put(snapshot.getKey() + "/c2", snapshot.child("c2").getValue());
                }
                if (snapshot.hasChild("c3")) {
                    map.put(snapshot.getKey() + "/c3", snapshot.child("c3").getValue());
                }
                if (snapshot.hasChild("c4")) {
                    map.put(snapshot.getKey() + "/c4", snapshot.child("c4").getValue());
                }
                reff.updateChildren(map).addOnCompleteListener(t -> {
                    Log.w("TAG", "clearDailyBonusData & save : " + snapshot.getKey());
                });
            });
        }
    }

    /**
     * Watches AppData/Maintenance; when its "status" child reads "true", it shows a non-cancelable
     * dialog with the "msg" text whose OK button finishes the activity. The listener stays
     * attached until onDestroy, so each later change with status true shows another dialog.
     */
    private void checkMaintenance() {
        Log.w("TAG", "checkUpdate : 1111111111111111111111111111");
        Query query = FirebaseDatabase.getInstance().getReference().child("AppData/Maintenance");
        createdListeners.put(query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    if ((snapshot.child("status").getValue() + "").equals("true")) {
                        Log.w("TAG", "App Maintenance:   true");
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                        alert.setCancelable(false);
                        alert.setMessage(snapshot.child("msg").getValue() + "");
                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                        AlertDialog dialog = alert.create();
                        dialog.setTitle("Under Maintenance");
                        dialog.setIcon(R.drawable.ic_baseline_error_24);
                        dialog.show();
                    } else {
                        Log.w("TAG", "App Maintenance:   false");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }), query);
    }

    /**
     * Compares this build's version code with the numeric "code" child. A higher remote code shows
     * a non-cancelable dialog whose Update button opens the "url" child through a view intent.
     * Example: build 5 with code 6 shows the dialog, and code 5 only logs false. A missing or
     * non-numeric code makes parseInt throw.
     */
    private void checkUpdate() {
        Log.w("TAG", "checkUpdate : 1111111111111111111111111111");
        Query query = FirebaseDatabase.getInstance().getReference().child("AppData/update");
        createdListeners.put(query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    if (BuildConfig.VERSION_CODE < Integer.parseInt(snapshot.child("code").getValue() + "")) {
                        Log.w("TAG", "App update:   true");
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                        alert.setCancelable(false);
                        alert.setMessage("New App Version is available, Update now to continue using this app");
                        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(snapshot.child("url").getValue().toString())));
                            }
                        });
                        AlertDialog dialog = alert.create();
                        dialog.setTitle("App Update Required");
                        dialog.setIcon(R.drawable.logo);
                        dialog.show();
                    } else {
                        Log.w("TAG", "App update:   false");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }), query);
    }

    /**
     * Shows a wave spinner until the first wallet value arrives and hides it on every data
     * callback. An existing value is parsed as an int and shown, and a missing wallet shows 0.
     */
    private void setCoins() {
        ProgressBar pb = findViewById(R.id.process_bar);
        pb.setVisibility(View.VISIBLE);
        Sprite wave = SpriteFactory.create(Style.WAVE);
        wave.setColor(Color.parseColor("#124541"));
        pb.setIndeterminateDrawable(wave);
        Log.w("TAG", "CoinCount :  Started");
        Query query = FirebaseDatabase.getInstance().getReference().child("UserWallet").child(FirebaseAuth.getInstance().getUid()).child("wallet");
        startedListeners.put(query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.w("TAG", "CoinCount :  dataSnapshot");
                if (dataSnapshot.exists() && dataSnapshot.getValue() != null) {
                    // A value outside int range or one that is not an integer makes parseInt
                    // throw.
                    int c = Integer.parseInt(dataSnapshot.getValue().toString());
                    pb.setVisibility(View.GONE);
                    coinCount.setText(c + "");
                    coinCount.setVisibility(View.VISIBLE);
                } else {
                    pb.setVisibility(View.GONE);
                    coinCount.setText("0");
                    coinCount.setVisibility(View.VISIBLE);
                    Log.w("TAG", "CoinCount :  hasChildren false");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        }), query);
    }

    /**
     * Replaces whatever occupies the frame layout. Any exception from the transaction, such as one
     * from committing after state has been saved, is printed and the current fragment stays.
     */
    private void setFragment(Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, fragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A traceFrag value outside 0 to 2 matches no case and leaves the current fragment in place.
     */
    private void changeFragment() {
        switch (traceFrag) {
            case 0:
                setFragment(homeFeedFragment);
                break;
            case 1:
                setFragment(watchTimeFragment);
                break;
            case 2:
                setFragment(campaignFragment);
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Drawer items open their screens with a slide animation; returning false leaves no item
     * marked as selected in the navigation view.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.dashboard:
                startActivity(new Intent(MainActivity.this, JackPotActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                break;
            case R.id.buy:
                startActivity(new Intent(MainActivity.this, BuyActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                break;
            case R.id.shareapp:
                startActivity(new Intent(this, InviteActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.stay);
                break;
            case R.id.rateit:
                // The market scheme goes to an installed store app; if none can handle it,
                // ActivityNotFoundException switches to the web store page.
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.group:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat.example/group")));
                break;
            case R.id.other:
                startActivity(new Intent(MainActivity.this, OtherActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.faq:
                startActivity(new Intent(MainActivity.this, FAQActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.about:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.logout:
                // Signs out of both the Google client and Firebase. The registered auth listener
                // then sees no user, opens LoginActivity and finishes this activity.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN
                ).build();
                GoogleSignIn.getClient(this, gso).signOut();
                FirebaseAuth.getInstance().signOut();

                break;
            case R.id.feedback:
                // Prefills the body with the signed-in user's account email, sends the intent
                // through a chooser, and uses mailto: data so that mail apps receive it.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("plain/text");
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Need help for Social X App");
                String mesg = "My logIn a/c email  is : " + FirebaseAuth.getInstance().getCurrentUser().getEmail() + " \n---------------------------Write your message below this line";
                emailIntent.putExtra(Intent.EXTRA_TEXT, mesg);
                startActivity(Intent.createChooser(emailIntent, "Send"));
                break;
        }

        return false;
    }

    /**
     * Back first closes an open drawer. If no drawer is open, it slides out and hides an open
     * survey panel. Only when neither is open does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawerid);
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else if (Pollfish.isPollfishPanelOpen()) {
            YoYo.with(Techniques.SlideOutLeft)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            viewLayout.setVisibility(View.GONE);
                            if (Pollfish.isPollfishPresent()) {
                                coinButton.setVisibility(View.VISIBLE);
                            } else {
                                coinButton.setVisibility(View.GONE);
                            }
                            Pollfish.hide();
                        }
                    })
                    .playOn(viewLayout);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        // Registering here triggers the auth callback that sets up the tabs and the bonus and
        // wallet listeners for this start.
        auth.addAuthStateListener(mAuthStateListener);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The auth listener is removed before startedListeners is emptied, so no callback adds
        // fresh listeners during the cleanup.
        auth.removeAuthStateListener(mAuthStateListener);
        removeListeners(startedListeners);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches the maintenance and update listeners, which were attached once in onCreate.
        removeListeners(createdListeners);
        super.onDestroy();
    }

    /**
     * Detaches each listener from the query it was added to, then empties the map so a later call
     * does not remove them again.
     */
    private static void removeListeners(Map<ValueEventListener, Query> listeners) {
        for (Map.Entry<ValueEventListener, Query> listener : listeners.entrySet()) {
            listener.getValue().removeEventListener(listener.getKey());
        }
        listeners.clear();
    }

    /**
     * Adds the value to the wallet with a server-side increment, so concurrent writes add up
     * instead of overwriting, and records the amount in history within the same multi-path update.
     * The history key is the current Unix second multiplied by 60, followed by "_poll"; at 1000
     * seconds, for example, the key is "60000_poll".
     */
    private void giveReward(int value) {
        DatabaseReference reff = FirebaseDatabase.getInstance().getReference().child("UserWallet/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        Map map = new HashMap();
        map.put("wallet", ServerValue.increment(value));
        map.put("history/" + (System.currentTimeMillis() / 1000) * 60 + "_poll", value);
        reff.updateChildren(map).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                Log.d("TAG", " giveReward - rewardValue :  " + value);
            }
        });

    }

    @Override
    public void onPollfishSurveyCompleted(SurveyInfo surveyInfo) {
        // Credits the reward, then hides the button until another survey is received.
        giveReward(surveyInfo.getRewardValue());
        coinButton.setVisibility(View.GONE);
    }

    @Override
    public void onPollfishSurveyReceived(SurveyInfo surveyInfo) {
        Log.w("TAG", "onPollfishSurveyReceived");
        // A loaded survey makes the button available again.
        coinButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPollfishSurveyNotAvailable() {
        coinButton.setVisibility(View.GONE);
        Log.w("TAG", "onPollfishSurveyNotAvailable");
    }

    /**
     * On return, re-initialises surveys when params exist and no survey is loaded, for instance
     * after one was completed or none was available.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (params != null) {
            if (!Pollfish.isPollfishPresent())
                Pollfish.initWith(this, params);
        }
    }

    /**
     * Builds a masked random name from a consonant string and a vowel string with asterisks
     * between them, and two coin flips choose one of four shapes. For example, both flips true
     * give consonant, vowel, three asterisks, consonant, two asterisks. Each call creates its own
     * Random.
     */
    private String getNewName() {
        Random random = new Random();
        int strNo1 = random.nextInt(14);
        int strNo2 = random.nextInt(14);
        int strNo3 = random.nextInt(4);
        int strNo4 = random.nextInt(4);
        boolean b = random.nextBoolean();
        boolean v = random.nextBoolean();
        if (b) {
            if (v) {
                return String.valueOf("BDFGHJKLMNPRSTV".charAt(strNo2)) + String.valueOf("AEIOU".charAt(strNo3)) + "***" + String.valueOf("BDFGHJKLMNPRSTV".charAt(strNo1)) + "**";
            } else {
                return String.valueOf("BDFGHJKLMNPRSTV".charAt(strNo2)) + String.valueOf("AEIOU".charAt(strNo3)) + "***" + String.valueOf("AEIOU".charAt(strNo4)) + "***" + String.valueOf("BDFGHJKLMNPRSTV".charAt(strNo1));
            }
        } else {
            if (v) {
                return "***" + String.valueOf("BDFGHJKLMNPRSTV".charAt(strNo2)) + "**" + "AEIOU".charAt(strNo4) + String.valueOf("BDFGHJKLMNPRSTV".charAt(strNo1));
            } else {
                return String.valueOf("BDFGHJKLMNPRSTV".charAt(strNo2)) + String.valueOf("AEIOU".charAt(strNo3)) + "BDFGHJKLMNPRSTV".charAt(strNo1) + "*****" + String.valueOf("AEIOU".charAt(strNo4));
            }
        }
    }
}
