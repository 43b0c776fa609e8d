/*
 * Robolectric tests of BuyActivity. Six coin products are registered with BillingClient before the
 * activity starts, and each test clicks a card and calls Host.idle before checking toasts, dialogs
 * and the Store Purchases records in the database. The outcome of the next purchase is chosen
 * beforehand with setNextPurchaseOutcome. The tests cover a completed purchase that is recorded
 * and consumed, an unfinished one, a pending one, and a purchase made with the coin switch off.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Buying coins through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /**
     * One row per coin card, where index i holds pack i+1: the ids of its title, price and
     * description views.
     */
    private static final int[][] CARDS = {
            {R.id.coin1_text, R.id.coin1_rs, R.id.coin1_des}, {R.id.coin2_text, R.id.coin2_rs, R.id.coin2_des},
            {R.id.coin3_text, R.id.coin3_rs, R.id.coin3_des}, {R.id.coin4_text, R.id.coin4_rs, R.id.coin4_des},
            {R.id.coin5_text, R.id.coin5_rs, R.id.coin5_des}, {R.id.coin6_text, R.id.coin6_rs, R.id.coin6_des}};

    private Context context;
    private String uid;
    private BuyActivity buy;

    @Before
    public void setUp() throws Exception {
        context = Host.startProcess();
        uid = Host.signIn("Bea Buyer", "bea@example.com");
        // Pack i offers i*100 coins for i*50 rupees, so pack 3 is 300 coins at ₹150.00.
        for (int i = 1; i <= 6; i++) {
            BillingClient.addProduct("coin_" + i, i * 100 + " Coins (YT Creators Zone)", "₹" + i * 50 + ".00",
                    "Pack " + i);
        }
        buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        Host.idle();
    }

    @Test
    public void productsShowAndPurchaseIsRecordedThenConsumed() {
        for (int i = 0; i < 6; i++) {
            // The card title is rebuilt from the coin count rather than copied from the product
            // title: pack 1 reads the fixed prefix, then 100, then two spaces before Coins.
            assertEquals("\ud83d\udcb0" + (i + 1) * 100 + "  Coins", text(CARDS[i][0]));
            assertEquals("₹" + (i + 1) * 50 + ".00", text(CARDS[i][1]));
            assertEquals("Pack " + (i + 1), text(CARDS[i][2]));
        }

        BillingClient.setNextPurchaseOutcome(Purchase.PurchaseState.PURCHASED);
        // Clicking either the card itself or its price view starts a purchase.
        buy.findViewById(R.id.coin3).performClick();
        Host.idle();
        assertEquals("Purchase Successful, Coins will be added in few minutes.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Records are grouped under the day key from GetTimeAgo.getDateKey, with one child per
        // purchase.
        Map<?, ?> day = (Map<?, ?>) Host.read("Store Purchases/PurchaseTransactions").child(GetTimeAgo.getDateKey()).getValue();
        assertEquals(1, day.size());
        Map<?, ?> record = (Map<?, ?>) day.values().iterator().next();
        assertEquals("coin", record.get("type"));
        assertEquals("300", record.get("coin"));
        assertEquals("coin_3", record.get("productId"));
        assertEquals("₹150.00", record.get("price"));
        assertEquals(uid, record.get("uid"));

        // consumed: the same product sells again (an unconsumed one answers ITEM_ALREADY_OWNED)
        buy.findViewById(R.id.coin3_rs).performClick();
        Host.idle();
        assertEquals("Try Purchasing Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidPendingAndSwitchedOff() {
        // With no outcome chosen the purchase does not complete, so the retry toast shows and
        // nothing is recorded.
        buy.findViewById(R.id.coin1_rs).performClick();
        Host.idle();
        assertEquals("Try Purchasing Again", ShadowToast.getTextOfLatestToast());
        assertNull(Host.read("Store Purchases/PurchaseTransactions").getValue());

        BillingClient.setNextPurchaseOutcome(Purchase.PurchaseState.PENDING);
        buy.findViewById(R.id.coin2).performClick();
        Host.idle();
        assertEquals("You have One Pending Purchase, Complete it...", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Click Ok to complete your pending Purchase...", shadowOf(dialog).getMessage().toString());
        assertNull(Host.read("Store Purchases/PurchaseTransactions").getValue());

        // commit writes synchronously, and the switch takes effect on an activity that has already
        // started; even a purchased outcome is then refused.
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("coin", "false").commit();
        BillingClient.setNextPurchaseOutcome(Purchase.PurchaseState.PURCHASED);
        buy.findViewById(R.id.coin4_rs).performClick();
        Host.idle();
        assertEquals("This feature is temporarily unavailable.", ShadowToast.getTextOfLatestToast());
        assertNull(Host.read("Store Purchases/PurchaseTransactions").getValue());
    }

    private String text(int id) {
        return ((TextView) buy.findViewById(id)).getText().toString();
    }

}
