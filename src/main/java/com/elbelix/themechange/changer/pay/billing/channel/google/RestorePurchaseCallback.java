/*
 * Handles the server's verification result for one restored Google purchase. When PurchaseVerifier
 * accepts the Container, it updates analytics with the returned account and consumes the purchase,
 * because the sku type is fixed to "inapp". If the result's count is also 3 and the first sku maps
 * to a known SkuItem, it logs a purchase event. Verified or not, it then records a billing-verify
 * event, with price and currency when the SkuItem is found.
 */
package com.elbelix.themechange.changer.pay.billing.channel.google;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

import analytics.Analytics;

import callbacks.ResultCallback;

import app.model.Account2;
import app.model.Container;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import analytics.PaymentEvents;

public final class RestorePurchaseCallback implements ResultCallback {
    public final BillingRestore billingRestore;
    public final Purchase purchase;
    public final String skuType;

    @Override
    public final void onResult(Object obj) {
        BillingRestore billingRestore = this.billingRestore;
        Purchase purchase = this.purchase;
        String skuType = this.skuType;
        Container result = (Container) obj;
        Intrinsics.checkNotNullParameter(billingRestore, "this$0");
        Intrinsics.checkNotNullParameter(skuType, "$skuType");
        // A null or unverified result skips consumption and analytics but still reaches the verify
        // logging below.
        if (PurchaseVerifier.isVerified(result) && result != null) {
            Analytics analytics = Analytics.INSTANCE;
            Account2 account2 = result.payload;
            Intrinsics.checkNotNullExpressionValue(account2, "it.accountInfo");
            analytics.updateAccount(account2);
            if (TextUtils.equals(skuType, "inapp")) {
                // skuType is always "inapp" from the constructor, so every verified restore is
                // consumed.
                billingRestore.getBillingHelper().consume(purchase);
            }
            // Only the first sku of the purchase is looked up.
            Object sku = purchase.getSkus().get(0);
            Intrinsics.checkNotNullExpressionValue(sku, "purchase.skus[0]");
            SkuItem item = billingRestore.findSkuItem((String) sku);
            if (item != null && result.count == 3) {
                HashMap log = new HashMap<>();
                item.getLogPurchasediscount();
                item.getPriceMicros();
                item.getCurrency();
                log.put("extra_payment", "GOOGLE");
                log.put("root", "restore");
                analytics.getTracker().logEvent("event_purchase");
            }
        }
        try {
            Object sku = purchase.getSkus().get(0);
            Intrinsics.checkNotNullExpressionValue(sku, "purchase.skus[0]");
            SkuItem item = billingRestore.findSkuItem((String) sku);
            if (item != null) {
                // The price is converted from micros to units; for example, 4990000 micros becomes
                // "4.99".
                PaymentEvents.logBillingVerify(purchase, result, "restore", String.valueOf((double) item.getPriceMicros() / 1000000.0d),
                        item.getCurrency(), "restore", null, null, null, String.valueOf(item.getType()));
            } else {
                PaymentEvents.logBillingVerify(purchase, result, "restore", null, null, "restore", null, null, null, null);
            }
        } catch (Exception e) {
            // Any exception, such as a purchase with an empty sku list, falls back to the bare
            // event, so a verify log is still written.
            PaymentEvents.logBillingVerify(purchase, result, "restore", null, null, "restore", null, null, null, null);
        }
    }

    public RestorePurchaseCallback(BillingRestore billingRestore, Purchase purchase) {
        this.billingRestore = billingRestore;
        this.purchase = purchase;
        this.skuType = "inapp";
    }
}
