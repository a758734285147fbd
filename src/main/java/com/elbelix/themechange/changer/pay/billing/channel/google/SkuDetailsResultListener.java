/*
 * Takes a Play Billing sku details result, indexes the details by product id, and passes them with
 * the response code to the sku callback the helper holds at that moment.
 */
package com.elbelix.themechange.changer.pay.billing.channel.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.billing.callback.SkuDetailsCallback;
import app.billing.result.Callback;

/**
 * Hands the store details of a sku query, keyed by product id, to the helper's sku callback.
 */
public final class SkuDetailsResultListener implements SkuDetailsResponseListener {
    private final BillingHelper helper;

    public SkuDetailsResultListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // The callback is read when the answer arrives, so one set after the query started still
        // receives it.
        SkuDetailsCallback callback = helper.getSkuCallback();
        // With no callback set, the result is dropped.
        if (callback == null) {
            return;
        }
        Map<String, SkuDetails> details = new HashMap<>();
        // A null list still delivers an empty map, so the callback sees the code of a failed
        // query.
        if (list != null) {
            for (SkuDetails detail : list) {
                // A repeated sku keeps its last entry.
                details.put(detail.getSku(), detail);
            }
        }
        callback.deliver(new Callback<>(details, billingResult.getResponseCode()));
    }
}
