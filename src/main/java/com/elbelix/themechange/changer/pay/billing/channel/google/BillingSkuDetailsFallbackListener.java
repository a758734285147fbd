/*
 * Answers a sku-details query by launching the Google Play purchase flow. It uses the first
 * returned SkuDetails or, when none came back, a minimal in-app SkuDetails built from the stored
 * sku id. The billing client comes from the shared BillingHelper, the flow launches on the stored
 * context cast to an Activity, and the launch's response code goes to notifyError. The
 * BillingResult of the query is null-checked but not otherwise read.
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

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class BillingSkuDetailsFallbackListener implements SkuDetailsResponseListener {
    public final String skuId;
    public final BillingHelper billingHelper;
    public final Context context;

    public BillingSkuDetailsFallbackListener(String skuId, BillingHelper billingHelper, Context context) {
        this.skuId = skuId;
        this.billingHelper = billingHelper;
        this.context = context;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        String skuId = this.skuId;
        BillingHelper billingHelper = this.billingHelper;
        Context context = this.context;
        Intrinsics.checkNotNullParameter(skuId, "$skuId");
        Intrinsics.checkNotNullParameter(billingHelper, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        BillingFlowParams.Builder skusDetails = null;
        if (list == null || list.size() < 1) {
            // no details returned: build a minimal in-app sku from its id
            try {
                JSONObject json = new JSONObject();
                json.put("productId", skuId);
                json.put("type", "inapp");
                // The JSON holds only two keys, productId and type, for example
                // {"productId":"<skuId>","type":"inapp"}, so this SkuDetails has no price or title
                // keys.
                skusDetails = BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails(json.toString()));
            } catch (JSONException e) {
                // A JSONException is rethrown unchecked, which ends the callback before any flow
                // is launched.
                throw new RuntimeException(e);
            }
        } else {
            // Only the first entry is used, and any further details in the list are ignored.
            skusDetails = BillingFlowParams.newBuilder().setSkuDetails((SkuDetails) list.get(0));
        }
        BillingFlowParams build = skusDetails.build();
        Intrinsics.checkNotNullExpressionValue(build, "if (null != list && list\u2026d()\n                    }");
        BillingClient client = billingHelper.billingClient;
        Intrinsics.checkNotNull(client);
        // A null billingClient fails the check just above, and a context that is not an Activity
        // throws ClassCastException on this cast.
        BillingResult result = client.launchBillingFlow((Activity) context, build);
        Intrinsics.checkNotNullExpressionValue(result, "biClient!!.launchBilling\u2026ams\n                    )");
        // notifyError receives the response code whatever its value, success included, so
        // BillingHelper decides which codes count as errors.
        billingHelper.notifyError(result.getResponseCode());
    }
}
