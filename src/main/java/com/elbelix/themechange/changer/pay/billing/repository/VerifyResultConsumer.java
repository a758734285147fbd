/*
 * Handles two payment results, chosen by type. Type 0 applies a Batch to UserCenter, dispatches
 * the repository's SKUs and then signals onComplete. Any other type records a failed
 * intent-payment verification. It tags and logs the activity's extras, shows a failed result, and
 * restores payment state from those extras.
 */
package com.elbelix.themechange.changer.pay.billing.repository;

import android.os.BaseBundle;
import android.os.Bundle;

import app.model.Batch;

import kotlin.jvm.internal.Intrinsics;

import com.elbelix.themechange.changer.pay.billing.channel.PaymentRestore;
import com.elbelix.themechange.changer.pay.billing.ui.intent.IntentPaymentActivity;
import com.elbelix.themechange.changer.pay.usercenter.UserCenter;

import functions.BaseConnector;

import analytics.PaymentEvents;

/**
 * Type 0 treats activity as a SkuRepository receiving a Batch; any other type treats it as an
 * IntentPaymentActivity receiving a possibly null Throwable.
 */
public final class VerifyResultConsumer implements BaseConnector {
    public final int type;
    /**
     * Holds a SkuRepository for type 0 and an IntentPaymentActivity for any other type. It is cast
     * only inside accept.
     */
    public final Object activity;

    public VerifyResultConsumer(Object activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // functions.BaseConnector
    public final void accept(Object result) {
        int type = this.type;
        if (type != 0) {
            IntentPaymentActivity activity = (IntentPaymentActivity) this.activity;
            Throwable error = (Throwable) result;
            IntentPaymentActivity.Companion companion = IntentPaymentActivity.Companion;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            // The "from" tag is set before the extras are logged, so the verify log includes it.
            // When extraData is null the tag is skipped and an empty Bundle is logged instead.
            BaseBundle baseBundle = activity.extraData;
            if (baseBundle != null) {
                baseBundle.putString("from", "paymentVerify");
            }
            // A null error is allowed and gives an empty message, so a failure with no throwable
            // can still be logged.
            String message = error == null ? "" : error.getMessage();
            Bundle bundle = activity.extraData;
            if (bundle == null) {
                bundle = new Bundle();
            }
            PaymentEvents.logVerifyResult("failed", "verify failed", message, bundle);
            activity.showResult("failed", "exception", null);
            PaymentRestore restore = PaymentRestore.Companion.getInstance();
            Bundle restoreBundle = activity.extraData;
            // A fresh empty Bundle is made again if extraData is null, so restore always gets a
            // non-null bundle.
            if (restoreBundle == null) {
                restoreBundle = new Bundle();
            }
            restore.restore(restoreBundle);
            return;
        }
        SkuRepository helper = (SkuRepository) this.activity;
        Batch batch = (Batch) result;
        Intrinsics.checkNotNullParameter(helper, "this$0");
        // Calling toString on a null batch throws NullPointerException before applyBatch, so a
        // null result never reaches UserCenter.
        batch.toString();
        UserCenter.INSTANCE.applyBatch(batch);
        // The SKUs are dispatched after the batch is applied, and onComplete comes last, so the
        // callback's completion follows the dispatch.
        helper.dispatchSkus();
        SkuCallback skuCallback = helper.callback;
        if (skuCallback != null) {
            skuCallback.onComplete();
        }
    }
}
