/*
 * Checks JackPotActivity's daily click stages and weekly streak bonuses against click counts
 * seeded under UserClicks for the signed-in user. The screen reads today's daily count and the
 * week map. It must pay coins into UserWallet with a history entry per payment, and mark what it
 * paid so that each stage and day pays once. seedWeek and day build week maps keyed by
 * GetTimeAgo's date keys. open and tap idle the looper so that writes and reads finish before each
 * assertion.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Daily click stages and the week streak of JackPotActivity. */
@RunWith(RobolectricTestRunner.class)
public class JackPotActivityTest {
    private DatabaseReference user;
    private String uid;
    private Activity jackpot;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Jack Pot", "jack@example.com");
        // The user's node under UserClicks, where daily counts, the week map and bWeek marks are
        // seeded.
        user = FirebaseDatabase.getInstance().getReference().child("UserClicks").child(uid);
    }

    private void open() {
        jackpot = Robolectric.buildActivity(JackPotActivity.class).setup().get();
        Host.idle();
    }

    private TextView view(int id) {
        return jackpot.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        Host.idle();
    }


    private Object wallet() {
        return Host.value("UserWallet/" + uid + "/wallet");
    }

    /**
     * The date key n days before today, so day(0) is today.
     */
    private static String day(int n) {
        return GetTimeAgo.getPrevDate(n);
    }

    /**
     * Replaces the whole week map with days from n = from down to n = to, each holding 10 * (7 -
     * n) clicks: day(6) gets 10 and day(0) gets 70.
     */
    private void seedWeek(int from, int to) {
        Map<String, Object> week = new HashMap<>();
        for (int n = from; n >= to; n--) week.put(day(n), 10 * (7 - n));
        user.child("week").setValue(week);
    }

    @Test
    public void dailyStagesPayTheirCoinsOnceEachInOrder() {
        String today = GetTimeAgo.getDateKey();
        user.child("daily").child(today).child("click").setValue(100);
        open();
        assertEquals("100", view(R.id.clickCount).getText().toString());

        // Stage 3 tapped before stages 1 and 2 must be refused with a toast and pay nothing.
        tap(R.id.click3);
        assertEquals("First Collect Stage 2 bonus", ShadowToast.getTextOfLatestToast());
        assertNull(wallet());

        int[] stages = {R.id.click1, R.id.click2, R.id.click3, R.id.click4};
        // Running wallet totals after each stage. The stages pay 3, 15, 40 and 100, so stage 3
        // adds 58 - 18 = 40, as its history entry shows.
        long[] paid = {3, 18, 58, 158};
        for (int i = 0; i < 4; i++) {
            tap(stages[i]);
            assertEquals(paid[i], wallet());
            assertEquals(1L, Host.value("UserClicks/" + uid + "/daily/" + today + "/c" + (i + 1)));
            assertEquals("Collected", view(stages[i]).getText().toString());
            assertFalse(view(stages[i]).isEnabled());
        }
        assertEquals(40L, Host.value("UserWallet/" + uid + "/history/" + today + "_c3"));
        // Collecting must copy today's daily count into the week map.
        assertEquals(100L, Host.value("UserClicks/" + uid + "/week/" + today));
        assertEquals("158", view(R.id.bonusText).getText().toString());
    }

    /**
     * With all seven days seeded, title i shows day(6 - i), from 10 clicks six days ago to 70
     * today. The day(4) bonus is already marked, so its button must show as collected without
     * paying.
     */
    @Test
    public void aFullWeekShowsItsDaysAndPaysTheDayBonusesOnce() {
        seedWeek(6, 0);
        user.child("bWeek").child(day(4)).setValue(1);
        open();

        SimpleDateFormat format = new SimpleDateFormat("MMM dd");
        int[] titles = {R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title6, R.id.title7};
        int[] dates = {R.id.date1, R.id.date2, R.id.date3, R.id.date4, R.id.date5, R.id.date6, R.id.date7};
        for (int i = 0; i < 7; i++) {
            assertEquals(10 * (i + 1) + " Clicks Completed", view(titles[i]).getText().toString());
            assertEquals(format.format(new Date(System.currentTimeMillis() - (6 - i) * 86400000L)),
                    view(dates[i]).getText().toString());
        }
        assertEquals(70, ((ProgressBar) jackpot.findViewById(R.id.week_progress_bar)).getProgress());

        assertEquals("20 Bonus Collected", view(R.id.wbonus3).getText().toString());
        assertFalse(view(R.id.wbonus3).isEnabled());

        // The fifth day is day(2). Its 60 bonus goes into the empty wallet and is marked in bWeek.
        tap(R.id.wbonus5);
        assertEquals(60L, wallet());
        assertEquals(60L, Host.value("UserWallet/" + uid + "/history/" + day(2) + "_w2"));
        assertEquals(1L, Host.value("UserClicks/" + uid + "/bWeek/" + day(2)));
        assertEquals("60 Bonus Collected", view(R.id.wbonus5).getText().toString());
        assertFalse(view(R.id.wbonus5).isEnabled());

        tap(R.id.wbonus7);
        // The seventh day, today, adds 120 to the 60 already paid.
        assertEquals(180L, wallet());
        assertEquals(120L, Host.value("UserWallet/" + uid + "/history/" + day(0) + "_w3"));
        assertFalse(view(R.id.wbonus7).isEnabled());
    }

    /** Once closed, the screen neither shows new clicks nor clears the week. */
    @Test
    public void aClosedScreenFollowsTheClicksNoMore() {
        String today = GetTimeAgo.getDateKey();
        user.child("daily").child(today).child("click").setValue(30);
        ActivityController<JackPotActivity> screen = Robolectric.buildActivity(JackPotActivity.class).setup();
        jackpot = screen.get();
        Host.idle();
        // After destroy, a new count for today and a lone old week entry, like those the streak
        // test sees cleared, must leave the label at 30 and the entry in place.
        screen.pause().stop().destroy();
        user.child("daily").child(today).child("click").setValue(60);
        seedWeek(3, 3);
        Host.idle();
        assertEquals("30", view(R.id.clickCount).getText().toString());
        assertEquals(40L, Host.value("UserClicks/" + uid + "/week/" + day(3)));
    }

    @Test
    public void aBrokenStreakIsClearedALiveOneKept() {
        // Each pair is a from/to range for seedWeek. Weeks that end two days ago or reach seven
        // days back count as broken, and opening the screen must remove both week and bWeek.
        int[][] weeks = {{2, 2}, {4, 2}, {7, 1}};
        for (int[] week : weeks) {
            seedWeek(week[0], week[1]);
            user.child("bWeek").child(day(week[0])).setValue(1);
            open();
            assertNull(Host.value("UserClicks/" + uid + "/week"));
            assertNull(Host.value("UserClicks/" + uid + "/bWeek"));
        }
        // Three days ending yesterday form a live streak, so it is kept, with the oldest day,
        // day(3) at 40 clicks, in the first slot.
        seedWeek(3, 1);
        open();
        assertEquals("40 Clicks Completed", view(R.id.title1).getText().toString());
        assertEquals(3, ((Map<?, ?>) Host.value("UserClicks/" + uid + "/week")).size());
    }
}
