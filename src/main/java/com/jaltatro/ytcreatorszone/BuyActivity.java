/*
 * Sells six coin packs as in-app purchases through the Play Billing library and records each
 * completed sale in Firebase Realtime Database. onCreate builds the billing client and connects.
 * Once connected, setDetails loads product details for coin_1 to coin_6 and wires each card to
 * initiateTransaction, and queryPendingPurchases processes purchases the user already owns.
 * Purchase results come back to onPurchasesUpdated, pass through handlePurchase, and reach
 * updateDatabase, which writes a record and consumes the purchase only after that write succeeds.
 * The skuDetailsList cache must be filled before updateDatabase or handlePendingPurchase looks up
 * a product, and isPurchase and mProgress link an in-flight purchase to the disconnect handler.
 */
package com.jaltatro.ytcreatorszone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.SpriteFactory;
import com.github.ybq.android.spinkit.Style;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements PurchasesUpdatedListener because the client built in onCreate registers this activity
 * as its listener, so every billing-flow result is delivered to onPurchasesUpdated.
 */
public class BuyActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Connected in loadBillingClient, reconnected from initiateTransaction when it is not ready,
     * and ended in finish.
     */
    private BillingClient billingClient;
    /**
     * Blocking progress dialog shown while a purchase is recorded. It is null until
     * onPurchasesUpdated first receives an OK result with purchases, and handlePurchase, the
     * consume listener and the disconnect handler dismiss it.
     */
    private AlertDialog mProgress;

    /**
     * One "N Coins @ price" label per pack, where index k belongs to coin_(k+1). setDetails fills
     * it.
     */
    private String[] priceList = new String[6];

    int i = 0;

    /**
     * Product IDs sent in the details query. setDetails rebuilds the list on every call.
     */
    private List<String> skuList = new ArrayList<>();

    /**
     * True from the point where handlePurchase hands an unacknowledged purchase to updateDatabase
     * until its consume callback runs. While it is true, a lost connection warns the user.
     */
    boolean isPurchase = false;

    /**
     * Slot k holds the details for coin_(k+1). A slot stays null until the query returns that
     * product, and updateDatabase and handlePendingPurchase read these slots by index.
     */
    SkuDetails skuDetailsList[] = new SkuDetails[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        // Pending purchases are enabled so that a purchase in the PENDING state can reach
        // handlePurchase and be offered again.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        // The connection is asynchronous, so products and owned purchases are loaded from its
        // setup callback, not here.
        loadBillingClient();

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

        // Both checks are needed. An OK code with a null list fails this test and the codes tested
        // below, so it reaches the last branch and shows "Unknown Error:  0".
        if (purchases != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // A single non-cancelable dialog covers every purchase in this update. Each path in
            // handlePurchase, or the consume listener, must dismiss it.
            mProgress = setProgressDialog().create();
            mProgress.show();

            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showToast("Try Purchasing Again");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.w("BILL", "ITEM_ALREADY_OWNED");
            Toast.makeText(BuyActivity.this, " ITEM_ALREADY_OWNED ", Toast.LENGTH_SHORT).show();

        } else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE){
            Toast.makeText(BuyActivity.this, "ITEM UNAVAILABLE", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(BuyActivity.this, "Unknown Error:  " + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void finish() {
        super.finish();

        // Ending the connection releases the billing service when the screen closes. The null
        // check covers a finish that happens before onCreate has built the client.
        if (billingClient != null)
            billingClient.endConnection();

        // Runs after super.finish() so the custom exit animation replaces the default one.
        overridePendingTransition(R.anim.stay, R.anim.exit_slide_in_r8);

    }

    /**
     * Posts the toast to the UI thread, so billing and database callbacks can call it from any
     * thread.
     */
    private void showToast(String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasty.info(BuyActivity.this, string, Toast.LENGTH_SHORT, false).show();
            }
        });

    }


    /**
     * Called from onCreate and again from initiateTransaction when the client is not ready. Each
     * successful setup therefore reloads product details and re-runs the owned-purchase pass.
     */
    private void loadBillingClient() {

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    Log.w("TAG", " onBillingSetupFinished OK");
                    setDetails();
                    queryPendingPurchases();

                } else {
                    Log.w("TAG", " onBillingSetupFinished NO");
                    Toast.makeText(BuyActivity.this, "Failed to connect", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {

                Log.w("TAG", " onBillingServiceDisconnected");

                // Only an in-flight purchase gets a warning and has its dialog dismissed.
                // mProgress exists at that point because handlePurchase runs only after
                // onPurchasesUpdated has created it.
                if(isPurchase){
                    showToast("Error Occurred, Contact Us if You don't get item you purchased in few minutes");
                    mProgress.dismiss();
                }
            }
        });

    }

    /**
     * Recovers owned in-app purchases on the UI thread. An unacknowledged PURCHASED item is
     * recorded and then consumed through updateDatabase, and an acknowledged one is consumed
     * directly. Any other state is left alone here.
     */
    private void queryPendingPurchases() {

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> runOnUiThread(() -> {
            for (Purchase purchase : purchases) {
                Log.w("BILL", "purchase   list size : " + purchases.size());

                // The consume result is not used in this recovery pass, so no dialog or toast
                // follows it.
                ConsumeResponseListener listener = (billingResult1, purchaseToken) -> {

                };

                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    if (!purchase.isAcknowledged()) {
                        updateDatabase(consumeParams, listener, purchase);
                    } else {

                        // already acknowledged: only consume it
                        billingClient.consumeAsync(consumeParams, listener);
                    }
                }
            }

        }));
    }


    /**
     * Looks up the views for each pack card, then asks Billing for details of all six products.
     * The callback fills only the cards whose product came back.
     */
    private void setDetails(){

        CardView coin1Card = findViewById(R.id.coin1);
        CardView coin2Card = findViewById(R.id.coin2);
        CardView coin3Card = findViewById(R.id.coin3);
        CardView coin4Card = findViewById(R.id.coin4);
        CardView coin5Card = findViewById(R.id.coin5);
        CardView coin6Card = findViewById(R.id.coin6);

        TextView coin1Text = findViewById(R.id.coin1_text);
        TextView coin2Text = findViewById(R.id.coin2_text);
        TextView coin3Text = findViewById(R.id.coin3_text);
        TextView coin4Text = findViewById(R.id.coin4_text);
        TextView coin5Text = findViewById(R.id.coin5_text);
        TextView coin6Text = findViewById(R.id.coin6_text);

        TextView coin1Des = findViewById(R.id.coin1_des);
        TextView coin2Des = findViewById(R.id.coin2_des);
        TextView coin3Des = findViewById(R.id.coin3_des);
        TextView coin4Des = findViewById(R.id.coin4_des);
        TextView coin5Des = findViewById(R.id.coin5_des);
        TextView coin6Des = findViewById(R.id.coin6_des);

        Button coin1Rs = findViewById(R.id.coin1_rs);
        Button coin2Rs = findViewById(R.id.coin2_rs);
        Button coin3Rs = findViewById(R.id.coin3_rs);
        Button coin4Rs = findViewById(R.id.coin4_rs);
        Button coin5Rs = findViewById(R.id.coin5_rs);
        Button coin6Rs = findViewById(R.id.coin6_rs);

        TextView coin1Hundred = findViewById(R.id.coin1_100);
        TextView coin2Hundred = findViewById(R.id.coin2_100);
        TextView coin3Hundred = findViewById(R.id.coin3_100);
        TextView coin4Hundred = findViewById(R.id.coin4_100);
        TextView coin5Hundred = findViewById(R.id.coin5_100);
        TextView coin6Hundred = findViewById(R.id.coin6_100);

        TextView coin2Save = findViewById(R.id.coin2_save);
        TextView coin3Save = findViewById(R.id.coin3_save);
        TextView coin4Save = findViewById(R.id.coin4_save);
        TextView coin5Save = findViewById(R.id.coin5_save);
        TextView coin6Save = findViewById(R.id.coin6_save);



        // Cleared first because a reconnect calls this method again, and appending would send
        // duplicate IDs.
        skuList.clear();
        skuList.add("coin_1");
        skuList.add("coin_2");
        skuList.add("coin_3");
        skuList.add("coin_4");
        skuList.add("coin_5");
        skuList.add("coin_6");


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // The list can arrive in any order, because each entry is matched by product ID to its
        // fixed slot. A product that is not returned leaves its slot null and its card without
        // click listeners.
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {

            if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.w("TAG", " querySkuDetailsAsync OK : " + skuDetailsList.size());
                int i = 0;
                while (i < skuDetailsList.size()) {
                    SkuDetails skuDetails = skuDetailsList.get(i);
                    // The counter is incremented before the log, so the logged positions start at
                    // 1.
                    i++;
                    Log.w("TAG", " Sku Details :" + i + " = " + skuDetails.getSku());
                    if (skuDetails.getSku().equals("coin_1")) {

                        Log.w("TAG", "coin_1    : " + skuDetails.getTitle());

                        this.skuDetailsList[0] = skuDetails;

                        // For a title such as "100 Coins (App)", splitting on "Coins" gives "100
                        // ", so the label becomes "100  Coins @ $0.99" with two spaces.
                        priceList[0] = skuDetails.getTitle().split("Coins")[0] + " Coins @ " +skuDetails.getPrice();

                        setLayoutData(skuDetails,coin1Text,coin1Rs,coin1Des,coin1Card);


                    } else if (skuDetails.getSku().equals("coin_2")) {

                        Log.w("TAG", "coin_2    : " + skuDetails.getTitle());

                        this.skuDetailsList[1] = skuDetails;
                        priceList[1] = skuDetails.getTitle().split("Coins")[0] + " Coins @ " +skuDetails.getPrice();

                        setLayoutData(skuDetails,coin2Text,coin2Rs,coin2Des,coin2Card);

                    } else if (skuDetails.getSku().equals("coin_3")) {

                        Log.w("TAG", "coin_3    : " + skuDetails.getTitle());

                        this.skuDetailsList[2] = skuDetails;
                        priceList[2] = skuDetails.getTitle().split("Coins")[0] + " Coins @ " +skuDetails.getPrice();

                        setLayoutData(skuDetails,coin3Text,coin3Rs,coin3Des,coin3Card);

                    } else if (skuDetails.getSku().equals("coin_4")) {

                        Log.w("TAG", "coin_4    : " + skuDetails.getTitle());

                        this.skuDetailsList[3] = skuDetails;
                        priceList[3] = skuDetails.getTitle().split("Coins")[0] + " Coins @ " +skuDetails.getPrice();

                        setLayoutData(skuDetails,coin4Text,coin4Rs,coin4Des,coin4Card);

                    } else if (skuDetails.getSku().equals("coin_5")) {

                        Log.w("TAG", "coin_5  : " + skuDetails.getTitle());

                        this.skuDetailsList[4] = skuDetails;
                        priceList[4] = skuDetails.getTitle().split("Coins")[0] + " Coins @ " +skuDetails.getPrice();

                        setLayoutData(skuDetails,coin5Text,coin5Rs,coin5Des,coin5Card);

                    }
                    else if (skuDetails.getSku().equals("coin_6")) {

                        Log.w("TAG", "coin_6    : " + skuDetails.getTitle());

                        this.skuDetailsList[5] = skuDetails;
                        priceList[5] = skuDetails.getTitle().split("Coins")[0] + " Coins @ " +skuDetails.getPrice();

                        setLayoutData(skuDetails,coin6Text,coin6Rs,coin6Des,coin6Card);

                    }

                }



            } else {
                // No card gets listeners in this case, so no purchase can start from the screen
                // until setup runs again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.error(BuyActivity.this, "Process Failed : " + billingResult.getResponseCode(), Toast.LENGTH_LONG, true).show();
                    }
                });
            }

        });

    }

    /**
     * Fills one card on the UI thread and makes both the card and its price button start the
     * purchase of this product.
     */
    private void setLayoutData(SkuDetails skuDetails,TextView textView,
                               Button button, TextView description,CardView cardView){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Shows only the part of the title before "Coins", with a fixed prefix in front of
                // it.
                textView.setText("\ud83d\udcb0" + skuDetails.getTitle().split("Coins")[0] + " Coins");

                button.setText(skuDetails.getPrice());

                description.setText(skuDetails.getDescription());

                // Each lambda captures this card's own SkuDetails, so a tap always buys the
                // product shown on that card.
                button.setOnClickListener(view -> initiateTransaction(skuDetails));
                cardView.setOnClickListener(view -> initiateTransaction(skuDetails));

                Log.w("TAG", "coin_1  : " + skuDetails.getTitle());
                Log.w("TAG", "coin_1  : " + skuDetails.getPrice());
                Log.w("TAG", "coin_1  : " + skuDetails.getDescription());

            }
        });


    }



    /**
     * Only a PURCHASED, unacknowledged purchase is recorded. Every other branch dismisses the
     * progress dialog at once, while the recording path leaves it open until consumption finishes.
     * Any exception also dismisses the dialog and shows its message.
     */
    private void handlePurchase(Purchase purchase) {

        try {

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                //if item is purchased

                ConsumeResponseListener listener = (responseCode, purchaseToken) -> {

                    // Runs after consumption, which updateDatabase requests only after the record
                    // is saved. It clears the in-flight flag and closes the dialog.
                    isPurchase = false;
                    mProgress.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.success(BuyActivity.this, "Purchase Successful, Coins will be added in few minutes.", Toast.LENGTH_LONG, true)
                                    .show();
                        }
                    });
                };

                if (!purchase.isAcknowledged()) {

                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Set before the asynchronous write starts, so a disconnect during the write
                    // or the consume still shows the warning.
                    isPurchase = true;
                    updateDatabase(consumeParams, listener, purchase);

                } else {
                    mProgress.dismiss();
                    showToast("Transaction Already Processed.");
                }

            } else {
                mProgress.dismiss();
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    showToast("You have One Pending Purchase, Complete it...");
                    // A pending payment is not recorded. The user is only offered a chance to
                    // restart the flow for that product.
                    handlePendingPurchase(purchase);
                } else {
                    showToast("Error: Unknown State of Transaction");
                }
            }
        } catch (Exception e) {
            mProgress.dismiss();
            showToast(e.getMessage());
        }

    }

    /**
     * Turns the purchase's first product ID into a cache slot, reads the price and coin count from
     * it, and pushes a record. The purchase is consumed only when the write succeeds. After a
     * failed write the purchase stays unacknowledged, so the next queryPendingPurchases pass can
     * send it here again.
     */
    private void updateDatabase(ConsumeParams consumeParams, ConsumeResponseListener listener, Purchase purchase){

        Log.w("TAG", "purchase.getSkus().get(0) : " + purchase.getSkus().get(0));

        String productPrice = "";
        String coin = "";

        // Only the first product ID is used. An unknown ID leaves price and coin as empty strings
        // in the record.
        switch (purchase.getSkus().get(0)) {
            case "coin_1":
                productPrice = skuDetailsList[0].getPrice();
                // Splitting on " Coins", with the leading space, trims the count cleanly: "100
                // Coins (App)" gives "100".
                coin = skuDetailsList[0].getTitle().split(" Coins")[0];
                break;

            case "coin_2":
                productPrice = skuDetailsList[1].getPrice();
                coin = skuDetailsList[1].getTitle().split(" Coins")[0];
                break;

            case "coin_3":
                productPrice = skuDetailsList[2].getPrice();
                coin = skuDetailsList[2].getTitle().split(" Coins")[0];
                break;

            case "coin_4":
                productPrice = skuDetailsList[3].getPrice();
                coin = skuDetailsList[3].getTitle().split(" Coins")[0];
                break;

            case "coin_5":
                productPrice = skuDetailsList[4].getPrice();
                coin = skuDetailsList[4].getTitle().split(" Coins")[0];
                break;

            case "coin_6":
                productPrice = skuDetailsList[5].getPrice();
                coin = skuDetailsList[5].getTitle().split(" Coins")[0];
                break;

        }

        Map<String, Object> details = new HashMap<>();

        details.put("type", "coin");
        // The orderId key is added only when the purchase has one.
        if (purchase.getOrderId() != null)
            details.put("orderId", "" + purchase.getOrderId());
        details.put("coin", coin);
        details.put("productId", purchase.getSkus().get(0));
        details.put("purchaseToken", purchase.getPurchaseToken());
        details.put("purchaseTime", purchase.getPurchaseTime());
        // The UID of the signed-in Firebase user, which initiateTransaction also sets as the
        // account ID.
        details.put("uid", FirebaseAuth.getInstance().getUid());
        details.put("price", productPrice);

        Log.w("Bill", "Details : " + details);

        //Store Purchase Details in database

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

       String date =  GetTimeAgo.getDateKey();

        Log.w("TAG", " date key:" + date);

        // The record is stored at Store Purchases/PurchaseTransactions/<key from
        // GetTimeAgo.getDateKey()>/<push id>. push() gives each record a unique child, so several
        // purchases under the same date key do not overwrite each other.
        ref.child("Store Purchases/" + "PurchaseTransactions").child(date).push().setValue(details).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                Log.w("TAG", "Store Purchases update :" +date);

                // Consuming only after a successful write means a purchase is never cleared before
                // it has been recorded.
                if (task.isSuccessful()) {
                    billingClient.consumeAsync(consumeParams, listener);
                }else{

                    // The purchase is left unconsumed and the progress dialog is not dismissed
                    // here.
                    Toasty.error(BuyActivity.this, "Error Occurred: Contact us immediately to get Coins.", Toast.LENGTH_LONG).show();
                }
            }
        });



    }

    /**
     * Maps the pending purchase's product to its cached details and asks the user to confirm
     * restarting the flow. An unrecognised ID shows a toast instead. A recognised ID whose slot is
     * still null shows nothing.
     */
    private void handlePendingPurchase(Purchase purchase) {

        SkuDetails skuDetails = null;

        switch (purchase.getSkus().get(0)) {
            case "coin_1":
                skuDetails = skuDetailsList[0];
                break;

            case "coin_2":
                skuDetails = skuDetailsList[1];
                break;

            case "coin_3":
                skuDetails = skuDetailsList[2];
                break;

            case "coin_4":
                skuDetails = skuDetailsList[3];
                break;

            case "coin_5":
                skuDetails = skuDetailsList[4];
                break;

            case "coin_6":
                skuDetails = skuDetailsList[5];
                break;

            default:
                showToast("Go To VIP Section and Select your Plan to complete Your last purchase...");
        }

        if (skuDetails != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Click Ok to complete your pending Purchase...");

            // A final copy is needed so the anonymous click listener can capture it.
            SkuDetails finalSkuDetails = skuDetails;
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            initiateTransaction(finalSkuDetails);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Cancel
                            dialog.cancel();
                        }
                    });
            //Create dialog
            AlertDialog alert = builder.create();
            alert.setTitle("1 Pending Purchase");
            alert.setIcon(R.drawable.logo);
            alert.show();
        }

    }

    /**
     * The "coin" string in the "Settings" preferences gates every purchase. A missing value counts
     * as "true", and any other stored value blocks the purchase. Null details do nothing.
     * requireNonNull throws if no Firebase user is signed in.
     */
    private void initiateTransaction(SkuDetails skuDetails){

        SharedPreferences pref = getSharedPreferences("Settings",MODE_PRIVATE);
        String coinFeature = pref.getString("coin","true");
        Log.w("TAG", " Coins feature : " + coinFeature);

        if(coinFeature.equals("true")){

            if (skuDetails != null) {

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid())
                        .build();

                //Launch the billing flow call from here

                if (billingClient.isReady())
                    billingClient.launchBillingFlow(BuyActivity.this, billingFlowParams);
                else {
                    // The reconnect is asynchronous, so the user has to tap again once setup
                    // finishes. That setup also reloads details and re-runs the owned-purchase
                    // pass.
                    showToast("Click Again to Proceed");
                    loadBillingClient();
                }
            }

        }else{
            showToast("This feature is temporarily unavailable.");
        }

    }

    /**
     * Returns a builder, not a dialog, so the caller creates and shows it.
     */
    private AlertDialog.Builder setProgressDialog() {

        //This includes dialog and spin kit
        AlertDialog.Builder builder= new AlertDialog.Builder(this);

        // Not cancelable, so the user cannot close the dialog while the record is being written.
        // It closes only when the code dismisses it.
        builder.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.spinkit_layout, null);

        TextView spinText = view.findViewById(R.id.spin_kit_text);
        SpinKitView spinKit = view.findViewById(R.id.spin_kit);
        // Uses the spin kit wave animation as the indeterminate drawable of the inflated layout.
        Sprite progress = SpriteFactory.create(Style.WAVE);
        spinKit.setIndeterminateDrawable(progress);
        spinText.setText("Please Wait, Updating Database...");

        builder.setView(view);

        return builder;
    }
}
