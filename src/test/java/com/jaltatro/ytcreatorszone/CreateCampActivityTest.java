/*
 * Robolectric tests of CreateCampActivity, in which a video link is typed and added, the watch
 * time and campaign kind are picked, and done writes the campaign. The first test checks the coin
 * price at each step and every path of the single write. The second walks through the refusals and
 * confirms that nothing reached the database. The third follows the YouTube player's
 * initialization failures through YouTubeFailureRecoveryActivity.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandIn;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** A campaign for one's own video, from its link to the one multi-path write. */
@RunWith(RobolectricTestRunner.class)
public class CreateCampActivityTest {
    private DatabaseReference db;
    private String uid;
    private CreateCampActivity act;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("Creator", "creator@example.com");
        db = FirebaseDatabase.getInstance().getReference();
        // abcdefghijk is long enough for a watch-time campaign, while shortvid001 falls under the
        // two-minute minimum.
        YouTubeStandIn.addVideo("abcdefghijk", 200_000);
        YouTubeStandIn.addVideo("shortvid001", 100_000);
        act = Robolectric.buildActivity(CreateCampActivity.class).setup().get();
        Host.idle();
    }

    /**
     * Types the link, presses add and lets pending work run.
     */
    private void link(String url) {
        ((EditText) act.findViewById(R.id.video_link)).setText(url);
        click(R.id.add_button);
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        Host.idle();
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void toast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast().toString());
    }


    @Test
    @SuppressWarnings("unchecked")
    public void viewCampaignFromLinkIsWrittenInOneGoAndPaid() {
        // Seeds 100 coins; the campaign costs 60, leaving the 40 checked at the end.
        db.child("UserWallet/" + uid + "/wallet").setValue(100);
        link("https://youtu.be/abcdefghijk");
        // The defaults are 10 views of 60 seconds: 10 * 60 / 30 * 4 / 2 = 40 coins.
        assertEquals("60", text(R.id.time_count_select_number_view));
        assertEquals("40", text(R.id.coin_count_show_view));

        click(R.id.time_count_select_view_button);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker seconds = picker.findViewById(R.id.dialog_number_picker);
        // Seconds run from 30 to 180 in steps of 30, so picker index 2 selects 90.
        assertEquals(Arrays.asList("30", "60", "90", "120", "150", "180"), Arrays.asList(seconds.getDisplayedValues()));
        seconds.setValue(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("90", text(R.id.time_count_select_number_view));
        assertEquals("60", text(R.id.coin_count_show_view)); // 10 views * 90 / 30 * 4 coins / 2

        click(R.id.done);
        toast("Success");
        assertTrue(act.isFinishing());
        Map<String, Object> run = (Map<String, Object>) Host.value("CampData/Run/view");
        String key = run.keySet().iterator().next();
        // The key is ten digits of seconds, an underscore, campaign type 1 and the video id. Under
        // Run/view it maps to the cpc, 4.
        assertTrue(key, key.matches("\\d{10}_1abcdefghijk"));
        assertEquals(4L, run.get(key));
        assertEquals(uid, Host.value("CampData/ActiveCamp/1_abcdefghijk"));
        Map<String, Object> all = new HashMap<>();
        String[] fields = {"videoId", "abcdefghijk", "watchTime", "90", "cpc", "4", "count", "10", "campType", "1",
                "status", "Running", "clicks", "0", "endTime", "0", "uid", uid, "videoKey", key};
        for (int i = 0; i < fields.length; i += 2) all.put(fields[i], fields[i + 1]);
        assertEquals(all, Host.value("CampData/All/" + key));
        assertEquals(1L, Host.value("UserCamp/" + uid + "/" + key));
        // The wallet drops by the price, and history records the charge as -60 under the campaign
        // key.
        assertEquals(40L, Host.value("UserWallet/" + uid + "/wallet"));
        assertEquals(-60L, Host.value("UserWallet/" + uid + "/history/" + key));
        // The owner is entered with 0 in the video's watch history, under the type followed by the
        // video id.
        assertEquals("0", Host.value("WatchHistory/1abcdefghijk/" + uid));
    }

    @Test
    public void refusalsTellWhyAndWriteNothing() {
        // Pressing done before any link is added is refused at once.
        click(R.id.done);
        toast("Enter Video Link first");
        link("");
        toast("Enter Correct Link");
        // A link without its https scheme is rejected in the same way as an empty one.
        link("youtu.be/abcdefghijk");
        toast("Enter Correct Link");
        link("https://example.com/page"); // no video id in it: YouTube can't play it
        toast("Error: NOT_PLAYABLE");
        // After a link the player cannot play, the search view stays shown.
        assertEquals(View.VISIBLE, act.findViewById(R.id.search_view).getVisibility());

        link("https://www.youtube.com/watch?v=shortvid001");
        // Each refusal below is cleared before the next one is tried; 39 coins is one short of the
        // 40 due.
        db.child("UserWallet/" + uid + "/wallet").setValue(39);
        db.child("CampData/ActiveCamp/4_shortvid001").setValue("someone");
        click(R.id.done);
        toast("Duplicate Campaigns not allowed");
        db.child("CampData/ActiveCamp/4_shortvid001").removeValue();
        for (int i = 0; i < 5; i++) db.child("UserCamp/" + uid + "/k" + i).setValue(1);
        click(R.id.done);
        toast("Maximum 5 Campaigns Allowed, Delete existing Campaigns.");
        db.child("UserCamp/" + uid).removeValue();
        click(R.id.done);
        toast("Not enough Coins in Wallet"); // 40 coins due
        db.child("UserWallet/" + uid + "/wallet").setValue(500);
        click(R.id.timebtn);
        assertEquals("120", text(R.id.coin_count_show_view)); // 1 hour * 60 * 2 coins
        click(R.id.done);
        toast("For Watch Time,2 minutes minimum Video length required.");

        // None of the refused attempts wrote anything, and the wallet holds only its seeded value.
        assertNull(Host.value("CampData"));
        assertNull(Host.value("UserCamp"));
        assertNull(Host.value("WatchHistory"));
        assertEquals("{wallet=500}", String.valueOf(Host.value("UserWallet/" + uid)));
    }

    @Test
    public void playerFailureOffersTheMendThenInitializesAgain() {
        // NETWORK_ERROR is not user-recoverable, so only the error toast appears.
        YouTubeStandIn.setInitializationResult(YouTubeInitializationResult.NETWORK_ERROR);
        Robolectric.buildActivity(CreateCampActivity.class).setup();
        Host.idle();
        assertEquals("Error initializing the YouTube player: NETWORK_ERROR", ShadowToast.getTextOfLatestToast());

        YouTubeStandIn.setInitializationResult(YouTubeInitializationResult.SERVICE_MISSING);
        act = Robolectric.buildActivity(CreateCampActivity.class).setup().get();
        Host.idle();
        // SERVICE_MISSING brings the recovery dialog, whose positive button starts the store page
        // for YouTube for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        ShadowActivity.IntentForResult mend = Shadows.shadowOf(act).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.google.android.youtube", mend.intent.getDataString());
        link("https://youtu.be/abcdefghijk");
        // Until the player initializes, adding a link is refused.
        toast("error: restart app");

        YouTubeStandIn.setInitializationResult(YouTubeInitializationResult.SUCCESS);
        // Delivering the result reaches onActivityResult with the dialog's request code, which
        // initializes the player again, this time successfully; the next link then hides the
        // search view.
        Shadows.shadowOf(act).receiveResult(mend.intent, Activity.RESULT_OK, null);
        Host.idle();
        link("https://youtu.be/abcdefghijk");
        assertEquals(View.GONE, act.findViewById(R.id.search_view).getVisibility());
    }
}
