/*
 * Robolectric tests of the survey coin button on MainActivity. Pollfish.offerSurvey makes a survey
 * worth the given coins available. The button must show when a survey is available, hide when none
 * is, and pay the survey's value into the wallet when tapped. setUp signs a user in and seeds the
 * wallet with 10 coins, which gives every payout a known starting sum.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.pollfish.Pollfish;
import com.pollfish.callback.SurveyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Surveys for coins on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    private String uid;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Sam Surveyor", "sam@example.com");
        FirebaseDatabase.getInstance().getReference().child("UserWallet").child(uid).child("wallet").setValue(10);
        Host.idle();
    }

    @Test
    public void completedSurveyPaysIntoWallet() {
        // The survey is offered before the screen starts, so the first check finds it.
        Pollfish.offerSurvey(new SurveyInfo(25));
        View coin = start().get().findViewById(R.id.coinButton);
        Host.idle();
        assertEquals(View.VISIBLE, coin.getVisibility());

        coin.performClick();
        Host.idle();
        // 10 + 25 = 35 coins. The single history entry has a key ending in "_poll" and holds 25.
        DataSnapshot w = Host.read("UserWallet/" + uid);
        assertEquals(35L, w.child("wallet").getValue());
        DataSnapshot entry = w.child("history").getChildren().iterator().next();
        assertTrue(entry.getKey().endsWith("_poll"));
        assertEquals(25L, entry.getValue());
        assertEquals(1, w.child("history").getChildrenCount());
        // Once paid, the survey is used up and the button hides again.
        assertEquals(View.GONE, coin.getVisibility());
    }

    @Test
    public void noSurveyHidesButtonUntilOneComesOnResume() {
        ActivityController<MainActivity> main = start();
        View coin = main.get().findViewById(R.id.coinButton);
        Host.idle();
        assertEquals(View.GONE, coin.getVisibility());
        // With no survey, the wallet keeps its seeded 10.
        assertEquals(10L, Host.read("UserWallet/" + uid).child("wallet").getValue());

        Pollfish.offerSurvey(new SurveyInfo(5));
        // Resuming makes the screen check again, so it finds the survey offered after the first
        // check.
        main.pause().resume();
        Host.idle();
        assertEquals(View.VISIBLE, coin.getVisibility());
    }

    private ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

}
