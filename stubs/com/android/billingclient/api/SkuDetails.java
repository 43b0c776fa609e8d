// STAND-IN for Play billing's SkuDetails: a product of the stand-in's catalogue.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String title;
    private final String price;
    private final String description;

    /**
     * Play billing builds SkuDetails from the product's JSON; this constructor takes four fields
     * directly.
     */
    SkuDetails(String sku, String title, String price, String description) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
