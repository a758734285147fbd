/*
 * Launches the Google Play purchase flow for the first SkuDetails in a sku-details response. It
 * uses the billing client held by the shared BillingHelper and the stored context as the Activity,
 * then passes the launch's response code to notifyError. Unlike the fallback listener, it does
 * nothing when the list is null or empty.
 */
package com.elbelix.themechange.changer.pay.billing.channel.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BillingSkuDetailsListener implements SkuDetailsResponseListener {
    public final BillingHelper billingHelper;
    public final Context context;

    public BillingSkuDetailsListener(BillingHelper billingHelper, Context context) {
        this.billingHelper = billingHelper;
        this.context = context;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        BillingHelper billingHelper = this.billingHelper;
        Context context = this.context;
        Intrinsics.checkNotNullParameter(billingHelper, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        // A null or empty list returns silently: no flow starts and notifyError is not called, so
        // the caller gets no signal from here.
        if (list != null && list.size() >= 1) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            Intrinsics.checkNotNullExpressionValue(builder, "newBuilder()");
            builder.setSkuDetails((SkuDetails) list.get(0));
            BillingClient biClient = billingHelper.billingClient;
            Intrinsics.checkNotNull(biClient);
            // The stored context must be an Activity, or this cast throws ClassCastException.
            BillingResult result = biClient.launchBillingFlow((Activity) context, builder.build());
            Intrinsics.checkNotNullExpressionValue(result, "biClient!!.launchBilling\u2026                        )");
            billingHelper.notifyError(result.getResponseCode());
        }
    }
}
