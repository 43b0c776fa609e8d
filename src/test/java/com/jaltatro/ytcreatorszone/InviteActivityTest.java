/*
 * Checks InviteActivity's own invite code, sharing it, and redeeming another user's code, with
 * users and codes seeded straight into the database. setUp signs in a user registered now and
 * registers code F1234x for a user registered one day earlier. open rebuilds the screen, and apply
 * types a code and clicks Apply. Both idle the looper so that database round trips finish before
 * the assertions.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The own invite code, sharing it, and redeeming a friend's code in InviteActivity. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;
    private DatabaseReference db;
    private String uid;
    private Activity invite;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        uid = Host.signIn("New Creator", "new@example.com");
        db = FirebaseDatabase.getInstance().getReference();
        // A server timestamp makes the signed-in user registered now, which keeps the redeem
        // section on offer.
        db.child("Users/" + uid + "/regDate").setValue(ServerValue.TIMESTAMP);
        friend("F1234x", "friend", System.currentTimeMillis() - DAY);
    }

    /**
     * Maps the code to its owner and sets that owner's registration time, which decides whether
     * the signed-in user may redeem the code.
     */
    private void friend(String code, String owner, long regDate) {
        db.child("UserCodes/" + code + "/ownerId").setValue(owner);
        db.child("Users/" + owner + "/regDate").setValue(regDate);
        Host.idle();
    }

    private void open() {
        invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        Host.idle();
    }

    private int redeemVisibility() {
        return invite.findViewById(R.id.redeem_layout).getVisibility();
    }

    private void apply(String code) {
        ((TextView) invite.findViewById(R.id.invite_code)).setText(code);
        invite.findViewById(R.id.apply).performClick();
        Host.idle();
    }


    @Test
    public void ownCodeIsCreatedOnceSharedAndAFriendsCodeRedeemed() {
        open();
        String code = (String) Host.value("Users/" + uid + "/code");
        // One letter, four digits and one letter, the same shape as F1234x.
        assertTrue(code, code.matches("[a-zA-Z][0-9]{4}[a-zA-Z]"));
        assertEquals(uid, Host.value("UserCodes/" + code + "/ownerId"));
        assertEquals(code, ((TextView) invite.findViewById(R.id.code_text)).getText().toString());

        invite.findViewById(R.id.invite_button).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must carry the code and the 50-coin offer.
        assertTrue(text, text.contains("Invite Code : " + code) && text.contains("get 50 Coins"));

        assertEquals(View.VISIBLE, redeemVisibility());
        apply("F1234x");
        assertEquals("Successfully Applied.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, redeemVisibility());
        // Redeeming writes the owner's id as an invite request and as invitedBy, and puts a Long
        // under the code's Users list.
        assertEquals("friend", Host.value("InviteRequest/" + uid));
        assertEquals("friend", Host.value("Users/" + uid + "/invitedBy"));
        assertTrue(Host.value("UserCodes/F1234x/Users/" + uid) instanceof Long);

        open();
        assertEquals(code, Host.value("Users/" + uid + "/code"));
        // Reopening must reuse the stored code, so UserCodes holds only F1234x and the user's own
        // code.
        assertEquals(2, ((Map<?, ?>) Host.value("UserCodes")).size());
        assertEquals(View.GONE, redeemVisibility());
    }

    @Test
    public void badCodesAreRefusedAndOldUsersAreNotOffered() {
        friend("L5678y", "later", System.currentTimeMillis() + DAY);
        open();
        String own = (String) Host.value("Users/" + uid + "/code");
        // Codes refused in turn: one too short, the user's own, one well-formed but unregistered,
        // and one whose owner registered a day after the signed-in user.
        String[][] refusals = {
                {"F123", "Enter a Valid Code"},
                {own, "You cannot apply your own code."},
                {"Q0000q", "Enter a Valid Code"},
                {"L5678y", "New Users cannot invite already registered Users, Try Another code."}};
        for (String[] refusal : refusals) {
            // Cleared so that a refusal showing no toast fails with null instead of passing on the
            // previous text.
            ShadowToast.reset();
            apply(refusal[0]);
            assertEquals(refusal[0], refusal[1], ShadowToast.getTextOfLatestToast());
            // A refusal must leave Apply enabled for another try.
            assertTrue(invite.findViewById(R.id.apply).isEnabled());
        }
        assertNull(Host.value("InviteRequest"));
        assertNull(Host.value("Users/" + uid + "/invitedBy"));
        assertEquals(View.VISIBLE, redeemVisibility());

        // A user registered four days ago is no longer offered the redeem section.
        db.child("Users/" + uid + "/regDate").setValue(System.currentTimeMillis() - 4 * DAY);
        open();
        assertEquals(View.GONE, redeemVisibility());

        db.child("Users/" + uid + "/regDate").removeValue(); // registered before dates were kept
        open();
        assertEquals(View.GONE, redeemVisibility());
    }
}
