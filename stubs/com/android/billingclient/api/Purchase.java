// STAND-IN for Play billing's Purchase: a purchase the stand-in made and holds until consumed.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;

    Purchase(String sku, int purchaseState, String purchaseToken, String orderId, long purchaseTime) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** Never: the stand-in acknowledges nothing, a purchase is consumed instead. */
    public boolean isAcknowledged() {
        return false;
    }
}
