package com.elbelix.themechange.changer.pay.billing.channel.google;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.elbelix.themechange.changer.pay.billing.channel.google.iab.model.SkuType;
import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.elbelix.themechange.changer.pay.usercenter.UserCenter;
import com.themechange.magic.widget.R;

import java.util.List;

import analytics.Analytics;
import app.billing.callback.LoadCallback;
import app.billing.result.Callback;
import paymodel.IabSku;

/**
 * Restores at start the in-app purchases the user owns: once Play Billing is connected they are
 * queried, those whose signature checks out are verified with the payment server, and each verified
 * one is credited and consumed by its RestorePurchaseCallback.
 */
public final class BillingRestore implements LoadCallback, PurchasesResponseListener {
    /**
     * Volatile, so every thread sees the latest assigned instance.
     */
    public static volatile BillingRestore instance;
    private final BillingHelper billingHelper;

    public BillingRestore() {
        Context context = Analytics.INSTANCE.getContext();
        // The helper checks purchase signatures against the app's billing public key.
        billingHelper = new BillingHelper(context, context.getString(R.string.billing_public_key));
        // The callback is set before connect so that the connection result cannot be missed.
        billingHelper.setStateCallback(this);
        billingHelper.connect();
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    /** The item the payment server offers under this product id, or null. */
    public SkuItem findSkuItem(String sku) {
        // Reads the current sku info on every call; the first matching product wins.
        for (IabSku iabSku : IabSku.of(UserCenter.INSTANCE.getSkuInfo())) {
            if (TextUtils.equals(iabSku.sku, sku)) {
                return SkuItem.fromIabSku(iabSku);
            }
        }
        return null;
    }

    @Override
    public void deliver(Callback<?> result) {
        // If the connection failed, nothing is restored this time.
        if (result.isSuccess()) {
            billingHelper.queryPurchases(SkuType.INAPP.toString(), this);
        }
    }

    @Override
    public void finish() {
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // Only purchases whose signature checks out reach the server. Only each purchase's first
        // product id is verified, with source "restore".
        for (Purchase purchase : billingHelper.verifyPurchases(list).values()) {
            PurchaseVerifier.verify(purchase.getSkus().get(0), purchase.getPurchaseToken(), SkuType.INAPP.toString(),
                    "restore", null, new RestorePurchaseCallback(this, purchase));
        }
    }
}
