/*
 * Checks that each item of MainActivity's right-hand navigation drawer starts the expected screen
 * or outside intent for a signed-in user. setUp gives each test a fresh process and a signed-in
 * account through Host. It then builds MainActivity and empties the queue of activities started
 * during startup. select clicks one menu item, lets the main looper run, and returns the next
 * started intent, so each call sees only what its own click started.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        Host.signIn("Ann Lee", "ann@example.com");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup may start activities of its own. The empty-bodied loop pops each one so that the
        // first select returns its own intent rather than a startup one.
        Host.idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    /** Each drawer item starts its screen or intent. */
    @Test
    public void drawerItems() {
        // Parallel to screens: the item at index i must open the activity at the same index, so
        // both arrays change together.
        int[] ids = {R.id.dashboard, R.id.buy, R.id.shareapp, R.id.other, R.id.faq, R.id.about};
        Class<?>[] screens = {JackPotActivity.class, BuyActivity.class, InviteActivity.class,
                OtherActivity.class, FAQActivity.class, AboutActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), select(ids[i]).getComponent().getClassName());
        }
        Intent rate = select(R.id.rateit);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.jaltatro.ytcreatorszone", rate.getDataString());
        Intent group = select(R.id.group);
        assertEquals(Intent.ACTION_VIEW, group.getAction());
        assertEquals("https://chat.example/group", group.getDataString());

        Intent chooser = select(R.id.feedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback item is wrapped in a chooser, and the mail intent it offers is carried in
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body must contain the email that setUp signed in with.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ann@example.com"));
    }

    /** Rate with no market app on the phone falls back to the store's web page. */
    @Test
    public void rateWithoutMarketApp() {
        // With checkActivities on, Robolectric refuses intents that no activity resolves, so the
        // market link fails and the app must fall back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.jaltatro.ytcreatorszone"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // Only the web page intent gets a resolving activity, so it is the one rate intent that
        // can start.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getData(), select(R.id.rateit).getData());
    }

    /**
     * Returns null when the click starts nothing.
     */
    private Intent select(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view_right)).getMenu().performIdentifierAction(id, 0);
        Host.idle();
        return shadowOf(main).getNextStartedActivity();
    }
}
