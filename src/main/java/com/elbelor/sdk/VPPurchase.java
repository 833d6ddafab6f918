/*
 * Holds one purchase an ad asks the game to start. Every value is set once in the constructor and
 * only read back through the getters. Nothing here checks the values, so nulls and any quantity
 * pass through as given.
 */
package com.elbelor.sdk;

/**
 * A purchase an ad asks the game to start.
 */
public class VPPurchase {
    private final String name;
    private final String productId;
    private final int quantity;
    /**
     * The campaign and content ids travel with the purchase unchanged and are only read back
     * through their getters.
     */
    private final String campaignId;
    private final String contentId;

    public VPPurchase(String name, String productId, int quantity, String campaignId, String contentId) {
        this.name = name;
        this.productId = productId;
        this.quantity = quantity;
        this.campaignId = campaignId;
        this.contentId = contentId;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getContentId() {
        return contentId;
    }
}
