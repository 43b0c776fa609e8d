// STAND-IN for Play billing (com.android.billingclient.api), which needs the Play Store. It
// connects at once, sells only the products a test's addProduct call put in its catalogue, and
// answers every purchase flow unpaid (USER_CANCELED) unless a test's own setNextPurchaseOutcome
// call set the outcome of the next flow. What it holds (purchases not yet consumed) answers
// queryPurchasesAsync and consumeAsync. Callbacks come later on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();
    private static final Map<String, Purchase> HELD = new LinkedHashMap<>();
    private static Integer nextOutcome;
    private static int purchaseCount;

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: puts an in-app product in the store's catalogue. */
    public static void addProduct(String sku, String title, String price, String description) {
        CATALOGUE.put(sku, new SkuDetails(sku, title, price, description));
    }

    /** Test hook: the next billing flow ends with a purchase in this Purchase.PurchaseState. */
    public static void setNextPurchaseOutcome(int purchaseState) {
        nextOutcome = purchaseState;
    }

    /** Test hook: empty catalogue, nothing held, no outcome set. */
    public static void reset() {
        CATALOGUE.clear();
        HELD.clear();
        nextOutcome = null;
        purchaseCount = 0;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here. The library's build throws IllegalArgumentException when no listener was
         * set or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ended = false;
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getSkuType())) {
            for (String sku : params.getSkusList()) {
                if (CATALOGUE.containsKey(sku)) {
                    found.add(CATALOGUE.get(sku));
                }
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        Integer outcome = nextOutcome;
        nextOutcome = null;
        post(() -> {
            Purchase owned = HELD.get(sku);
            if (owned != null && owned.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
            } else if (outcome == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                purchaseCount++;
                Purchase purchase = new Purchase(sku, outcome, "token-" + sku + "-" + purchaseCount,
                        "GPA.0000-" + purchaseCount, System.currentTimeMillis());
                HELD.put(sku, purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = SkuType.INAPP.equals(skuType) ? new ArrayList<>(HELD.values()) : new ArrayList<>();
        post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        post(() -> {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            for (Purchase purchase : HELD.values()) {
                if (purchase.getPurchaseToken().equals(token)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    HELD.values().remove(purchase);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
            responseListener.onConsumeResponse(new BillingResult(code), token);
        });
    }

    /** Delivers later on the main looper, unless the connection has been ended by then. */
    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ended) {
                runnable.run();
            }
        });
    }
}
