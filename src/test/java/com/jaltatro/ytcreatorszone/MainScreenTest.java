/*
 * Robolectric tests of MainActivity that work through the Firebase database. setUp signs a user in
 * and builds the path of that user's daily click entries. Each test writes values with set(),
 * which idles after the write, starts the screen and then reads its views. A write made before
 * start() sets what the screen first loads. A write made after start() checks that a live listener
 * updates the screen. ticker() samples the cycling clicks text over 7 s of looper time, so a test
 * can compare every text the ticker shows as one set.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jaltatro.ytcreatorszone.auth.LoginActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private String uid, today, daily;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Ann Lee", "ann@example.com");
        today = GetTimeAgo.getDateKey();
        // The path ends with a slash, so appending a date key addresses one day's entry, such as
        // today's.
        daily = "UserClicks/" + uid + "/daily/";
    }

    /** Header, live coins, daily bonus, older day cleared, bottom bar, drawer. */
    @Test
    public void mainScreen() {
        set("UserWallet/" + uid + "/wallet", 120);
        set(daily + GetTimeAgo.getPrevDate(1) + "/click", 9);
        set(daily + today, Map.of("click", 30, "c1", true));
        // Every value is written before start(), so the screen sees the wallet and both days at
        // its first read.
        start();
        View header = ((NavigationView) main.findViewById(R.id.nav_view_right)).getHeaderView(0);
        assertEquals("Ann Lee", text(header, R.id.nameView));
        assertEquals("ann@example.com", text(header, R.id.emailView));
        assertEquals("120", text(main.getWindow().getDecorView(), R.id.coin_count));
        set("UserWallet/" + uid + "/wallet", 150);
        // The wallet changed to 150 only after start(), so this text updates only through a live
        // listener on that path.
        assertEquals("150", text(main.getWindow().getDecorView(), R.id.coin_count));

        // Only today's entry is left, because the screen removed yesterday's click 9. Numbers read
        // back from the database come as Long, hence 30L.
        assertEquals(Map.of(today, Map.of("click", 30L, "c1", true)), Host.value(daily));
        // 30 clicks with stage c1 redeemed: the ticker's cycle includes "30 Clicks" and "15
        // Bonus".
        assertTrue(ticker().containsAll(Set.of("30 Clicks", "15 Bonus")));
        assertEquals(40, ((ProgressBar) main.findViewById(R.id.progress_bar)).getProgress());
        // Colours are resolved with main.getColor, so the check follows the resource values rather
        // than fixed numbers.
        assertStep(R.id.step1, R.color.colorAccent);
        assertStep(R.id.step2, R.color.colorGreen);
        // Robolectric only records the started intent, so the test checks its component instead of
        // a running JackPotActivity.
        main.findViewById(R.id.constraintLayout2).performClick();
        assertEquals(JackPotActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // tabs[i] must show frags[i]. Idling after each click lets the fragment transaction commit
        // before findFragmentById reads the result.
        int[] tabs = {R.id.time, R.id.camp, R.id.home};
        Class<?>[] frags = {WatchTimeFragment.class, CampaignFragment.class, HomeFeedFragment.class};
        for (int i = 0; i < 3; i++) {
            main.findViewById(tabs[i]).performClick();
            Host.idle();
            // assertSame on the classes requires that exact fragment class, not a subclass.
            assertSame(frags[i], main.getSupportFragmentManager().findFragmentById(R.id.framelayout).getClass());
        }
        DrawerLayout drawer = main.findViewById(R.id.drawerid);
        main.findViewById(R.id.drawer_icon).performClick();
        Host.idle();
        drawer.computeScroll(); // the frame a phone would draw (Robolectric draws none); it settles next
        Host.idle();
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        main.onBackPressed(); // Back with the drawer open only closes the drawer
        Host.idle();
        drawer.computeScroll();
        Host.idle();
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertFalse(main.isFinishing());
    }

    /** Update code 15 and maintenance "false" show nothing; code 16 and "true" show their dialogs. */
    @Test
    public void notices() {
        set("AppData/Maintenance", Map.of("status", "false", "msg", "Down"));
        set("AppData/update", Map.of("code", 15, "url", "https://store.example/app"));
        // Code 15 and status "false" show no dialog, so no alert dialog exists yet.
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        set("AppData/update/code", 16);
        // This dialog comes from the listener on AppData/update, because the code changed after
        // start().
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Update Required", shadowOf(dialog).getTitle());
        // The positive button opens the update url as an ACTION_VIEW intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://store.example/app", view.getDataString());

        set("AppData/Maintenance", Map.of("status", "true", "msg", "Back at 6"));
        // The latest dialog is now the maintenance one, and it shows the msg value.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Back at 6", shadowOf(dialog).getMessage());
        // Because the dialog is not cancelable, Back cannot dismiss it; only its button acts, and
        // that button finishes the activity.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(main.isFinishing());
    }

    /** Daily bonus rules: a lone older day is cleared; all stages redeemed -> clicks only; bonus sums open stages. */
    @Test
    public void bonusRules() {
        set(daily + GetTimeAgo.getPrevDate(1), Map.of("click", 7));
        start();
        // Yesterday's entry was the only day, and clearing it leaves the whole daily node null.
        // The screen then shows 0 clicks.
        assertNull(Host.value(daily));
        assertEquals("0 Clicks", text(main.getWindow().getDecorView(), R.id.clicks));

        set(daily + today, Map.of("click", 120, "c1", true, "c2", true, "c3", true, "c4", true));
        // With all four stages redeemed, a full cycle shows only the clicks text; progress is 100
        // and step4 is accent-coloured.
        assertEquals(Set.of("120 Clicks"), ticker());
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progress_bar)).getProgress());
        assertStep(R.id.step4, R.color.colorAccent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // its later refresh
        // The refresh 12 s later still shows no bonus text.
        assertEquals(Set.of("120 Clicks"), ticker());

        set(daily + today, Map.of("click", 60, "c1", true, "c2", true));
        // 60 clicks with c1 and c2 redeemed: four texts cycle, progress is 73 and step3 turns
        // green.
        assertEquals(Set.of("60 Clicks", "40 Bonus", "Click To", "Redeem"), ticker());
        assertEquals(73, ((ProgressBar) main.findViewById(R.id.progress_bar)).getProgress());
        assertStep(R.id.step3, R.color.colorGreen);
    }

    /** Back from another screen (stop, start), then sign-out: LoginActivity once, no listener left behind. */
    @Test
    public void aRestartedScreenSignsOutOnceAndLeavesNoListenerBehind() {
        set("UserWallet/" + uid + "/wallet", 120);
        // The controller is kept, unlike in start(), so the test can drive the lifecycle by hand.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        Host.idle();
        // Pause, stop, restart and resume is the sequence of returning to the screen from another
        // one.
        screen.pause().stop().restart().resume();
        Host.idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ((NavigationView) main.findViewById(R.id.nav_view_right)).getMenu().performIdentifierAction(R.id.logout, 0);
        // The empty loop above drained every intent started so far, so the next started intent can
        // only come from the logout item.
        Host.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second start is absent, so a listener added again on restart would fail here.
        assertNull(shadowOf(main).getNextStartedActivity());

        // After destroy, neither write may reach the screen. The coin text stays 120, and
        // yesterday's entry is not cleared as it was in bonusRules.
        screen.pause().stop().destroy();
        set("UserWallet/" + uid + "/wallet", 150);
        set(daily + GetTimeAgo.getPrevDate(1), Map.of("click", 7));
        assertEquals("120", text(main.getWindow().getDecorView(), R.id.coin_count));
        assertEquals(Map.of("click", 7L), Host.value(daily + GetTimeAgo.getPrevDate(1)));
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible; the idle then
        // delivers the database reads.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
    }

    private static void set(String path, Object value) {
        // The write goes through the default FirebaseDatabase instance, and the idle lets
        // listeners deliver before set() returns.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        Host.idle();
    }

    private static String text(View root, int id) {
        // This throws if the id is missing from root or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertStep(int step, int color) {
        // The step's colour is read as the default colour of its background tint list.
        assertEquals(main.getColor(color), main.findViewById(step).getBackgroundTintList().getDefaultColor());
    }

    /** The texts the ticker shows over 7 s, a full cycle. */
    private Set<String> ticker() {
        // A TreeSet drops repeats, so a text seen in many samples counts once, and Set equality
        // ignores order.
        Set<String> seen = new TreeSet<>();
        // Under Robolectric the uptime clock moves only as the looper is idled. The loop therefore
        // takes 70 samples, 100 ms apart.
        for (long end = SystemClock.uptimeMillis() + 7000; SystemClock.uptimeMillis() < end; ) {
            seen.add(text(main.getWindow().getDecorView(), R.id.clicks));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return seen;
    }
}
