package com.elbelor.sdk;

/**
 * One reward an ad gives: an item name and a quantity.
 */
public class VPReward {
    private final String name;
    private final int quantity;

    public VPReward(String name, int quantity) {
        this.name = name;
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }
}
