package com.elbelix.themechange.changer.pay.billing.channel.google.iab.model;

/**
 * In App Billing products types
 */
public enum SkuType {
    /** In app product type */
    INAPP("inapp"),
    /** Subscription product type */
    SUBS("subs");

    /** SkuType key */
    private final String key;

    SkuType(String key) {
        this.key = key;
    }

    /** String id */
    @Override
    public String toString() {
        // Returns the store key, "inapp" or "subs", not the constant's name.
        return key;
    }
}
