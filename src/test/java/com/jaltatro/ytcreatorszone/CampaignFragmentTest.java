/*
 * Robolectric tests of the Campaigns tab. seed writes two campaigns of the signed-in user in one
 * updateChildren call: a running view campaign and a completed subscriber campaign. openCampaigns
 * starts MainActivity and taps the tab. The tests read the rendered ListView rows, drive each
 * row's popup menu through its shadow, and afterwards check the database paths under CampData and
 * UserCamp. The tall screen set in @Config lets both rows be laid out, and row can reach only
 * laid-out children.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeStandIn;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The user's campaigns on the bottom bar's Campaigns tab of MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class CampaignFragmentTest {
    /**
     * Each key joins seconds since the epoch, an underscore, the campaign type and the video or
     * channel id. The seconds give the Created date: the first row expects 1600000000 seconds
     * shown as 1600000000000 ms.
     */
    private static final String RUN = "1600000000_1vidA", DONE = "1600100000_2chanB";
    /**
     * The end time is in milliseconds and is stored as a string in the campaign record.
     */
    private static final long END = 1600200000000L;
    private DatabaseReference db;
    private String uid;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Camp Owner", "owner@example.com");
        db = FirebaseDatabase.getInstance().getReference();
        YouTubeStandIn.addVideo("vidA", 300000);
    }

    private void seed() {
        Map<String, Object> m = new HashMap<>();
        // The UserCamp value carries the campaign type, and ActiveCamp names the owner under
        // type_videoId.
        m.put("UserCamp/" + uid + "/" + RUN, 1);
        m.put("UserCamp/" + uid + "/" + DONE, 2);
        // The running view campaign has 3 of 8 clicks and endTime 0, while the completed
        // subscriber campaign has 10 of 10.
        m.put("CampData/All/" + RUN, camp(RUN, "1", "Running", "0", "3", "8"));
        m.put("CampData/All/" + DONE, camp(DONE, "2", "Completed", "" + END, "10", "10"));
        m.put("CampData/Run/view/" + RUN, 5);
        m.put("CampData/ActiveCamp/1_vidA", uid);
        db.updateChildren(m);
        Host.idle();
    }

    /**
     * Every field is written as a string, in the same form as the record CreateCampActivity
     * writes.
     */
    private Map<String, Object> camp(String key, String type, String status, String end, String clicks, String count) {
        Map<String, Object> c = new HashMap<>();
        c.put("videoKey", key);
        c.put("videoId", "vidA");
        c.put("channelId", "UCchanB");
        c.put("uid", uid);
        c.put("campType", type);
        c.put("status", status);
        c.put("endTime", end);
        c.put("clicks", clicks);
        c.put("count", count);
        c.put("watchTime", "60");
        c.put("cpc", "5");
        return c;
    }

    private void openCampaigns() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        main.findViewById(R.id.camp).performClick();
        Host.idle();
    }

    private View row(int i) {
        return ((ViewGroup) main.findViewById(R.id.campaign_list)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String date(long ms) {
        return new SimpleDateFormat("dd/MMM/yyyy").format(new Date(ms));
    }


    /**
     * Opens the row's option menu, checks the title of its first item, and fires that item through
     * the listener held by ShadowPopupMenu, since the popup is reached only through the shadow.
     */
    private void menu(int row, String title) {
        row(row).findViewById(R.id.option_icon).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(title, popup.getMenu().getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Host.idle();
    }

    @Test
    public void campaignsShowTheirRowsAndTheButtonOpensCreate() {
        seed();
        openCampaigns();
        assertEquals(View.GONE, main.findViewById(R.id.shimmer_view_container).getVisibility());

        View view = row(0);
        assertEquals("Status : Running", text(view, R.id.date_completed));
        assertEquals("Created : " + date(1600000000000L), text(view, R.id.date_created));
        assertEquals("3/8 Views", text(view, R.id.view_count));
        // 37 is 3/8 of 100 with the fraction dropped.
        assertEquals(37, ((ProgressBar) view.findViewById(R.id.progress_horizontal)).getProgress());
        ImageView thumbnail = view.findViewById(R.id.thumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());
        // A view campaign shows the video thumbnail, while a subscriber campaign hides it and
        // loads the channel's subscribe embed into the WebView.
        assertEquals(View.GONE, view.findViewById(R.id.webViewParent).getVisibility());

        View sub = row(1);
        assertEquals("Completed : " + date(END), text(sub, R.id.date_completed));
        assertEquals("10/10 Subscribers", text(sub, R.id.view_count));
        assertEquals(100, ((ProgressBar) sub.findViewById(R.id.progress_horizontal)).getProgress());
        assertEquals(View.GONE, sub.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.webViewParent).getVisibility());
        assertTrue(shadowOf((WebView) sub.findViewById(R.id.web)).getLastLoadData().data
                .contains("subscribe_embed?usegapi=1&amp;channelid=UCchanB&amp;"));

        // Clears the activities started so far, so the next one checked is the one the button
        // starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.floatingActionButton).performClick();
        assertEquals(CreateCampActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelStopsARunningCampaignAndDeleteRemovesAnEndedOne() {
        seed();
        openCampaigns();

        menu(0, "Cancel");
        assertEquals("Campaign Cancelled", ShadowToast.getTextOfLatestToast());
        // Cancelling drops the campaign from the Run list, frees its ActiveCamp slot, marks it
        // Cancelled and stamps a nonzero endTime, which the row then shows as its Cancelled date.
        assertNull(Host.value("CampData/Run/view/" + RUN));
        assertNull(Host.value("CampData/ActiveCamp/1_vidA"));
        assertEquals("Cancelled", Host.value("CampData/All/" + RUN + "/status"));
        long end = Long.parseLong((String) Host.value("CampData/All/" + RUN + "/endTime"));
        assertTrue(end > 0);
        assertEquals("Cancelled : " + date(end), text(row(0), R.id.date_completed));

        menu(1, "Delete");
        assertEquals("Campaign Removed", ShadowToast.getTextOfLatestToast());
        assertNull(Host.value("UserCamp/" + uid + "/" + DONE));
        // Deleting an ended campaign only unlinks it from the user: its CampData record keeps
        // status Completed, and the other campaign's link stays.
        assertEquals("Completed", Host.value("CampData/All/" + DONE + "/status"));
        // Numbers come back from the database as Long, hence 1L.
        assertEquals(1L, Host.value("UserCamp/" + uid + "/" + RUN));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.campaign_list)).getChildCount());
    }

    /** As the system recreates it (rotation, process restore): through the empty constructor. */
    @Test
    public void aRecreatedFragmentShowsItsRows() {
        seed();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        // commitNow attaches a fragment built through the no-argument constructor, and the row
        // check shows it still loads the user's campaigns.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout, new CampaignFragment()).commitNow();
        Host.idle();
        assertEquals("Status : Running", text(row(0), R.id.date_completed));
    }

    /** Campaigns removed on another device: the list follows while it shows, and not after. */
    @Test
    public void campaignsRemovedElsewhereLeaveTheListWhileItShows() {
        seed();
        openCampaigns();
        ListView list = main.findViewById(R.id.campaign_list);
        db.child("UserCamp/" + uid).removeValue();
        Host.idle();
        // Removing the user's links in the database empties the list while the tab is showing.
        assertEquals(0, list.getChildCount());

        main.findViewById(R.id.home).performClick();
        Host.idle();
        ListAdapter adapter = list.getAdapter();
        seed();
        // After moving to the home tab, seeding again leaves the list holding the same adapter.
        assertSame(adapter, list.getAdapter());
    }

    @Test
    public void withNoCampaignsThePlaceholderIsHidden() {
        openCampaigns();
        // With no data the loading placeholder is still hidden and the list stays empty.
        assertEquals(View.GONE, main.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.campaign_list)).getChildCount());
    }
}
