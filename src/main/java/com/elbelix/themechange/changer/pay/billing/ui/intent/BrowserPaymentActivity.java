/*
 * Takes a created order, launches the external payment app through an intent, and confirms the
 * order with the server once the user returns. init reads the extras and the order response. It
 * either waits for a resume, launches the payment intent, or confirms at once when the response is
 * unusable. onPause sets paused, and onResume then confirms when extras hold an orderId, or
 * otherwise just finishes. The server reply comes back through OrderResultConsumer type 1 into
 * finishWithResult. The extras are saved under "extraData" and merged back in onCreate, so a
 * recreated activity can still confirm.
 */
package com.elbelix.themechange.changer.pay.billing.ui.intent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.model.SearchQuery;

import binding.BillingVerifyBinding;

import base.BaseActivity;

import network.PaymentApi;

import kotlin.jvm.internal.Intrinsics;

import com.elbelix.themechange.changer.pay.api.ConfirmOrderRequest;
import com.elbelix.themechange.changer.pay.api.PaymentRequest;
import com.elbelix.themechange.changer.pay.billing.channel.PaymentVerifyResultCallback;
import com.elbelix.themechange.changer.pay.billing.repository.OrderResultConsumer;
import com.themechange.magic.widget.R;

import analytics.Analytics;

import analytics.PaymentEvents;

import kotlinx.coroutines.PaymentCalls;

public final class BrowserPaymentActivity extends BaseActivity<BillingVerifyBinding> {
    public static final Companion companion = new Companion();
    /**
     * Shared by every step, this bundle collects the order data, the "from" tag and the final
     * result keys. It is replaced in init by getExtras and fillOrderExtras, which is why later
     * code checks it for null.
     */
    public Bundle extras = new Bundle();
    /**
     * Becomes true when the activity goes to the background, or when init finds an existing
     * orderId. onResume only acts while it is true.
     */
    public boolean paused;
    /**
     * Read from the intent extra "extra_create_order_resp". Only a count of 1 lets init launch the
     * payment intent.
     */
    public SearchQuery orderResponse;

    public final void confirmOrder() {
        // Clearing the flag keeps a later resume from starting a second confirmation, unless the
        // activity pauses again first.
        this.paused = false;
        Bundle bundle = this.extras;
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Using type 1 routes the Session2 reply through OrderResultConsumer, which calls
        // finishWithResult and then logs and restores.
        OrderResultConsumer orderResultConsumer = new OrderResultConsumer(this, 1);
        PaymentVerifyResultCallback paymentVerifyResultCallback = new PaymentVerifyResultCallback(this, 1);
        PaymentRequest paymentRequest = PaymentApi.buildPaymentRequest(bundle);
        // The payment request is built from the bundle as it is at this moment, so any extras
        // added later are not sent.
        PaymentApi.subscribe(PaymentCalls.observe("payment/confirmOrder", new ConfirmOrderRequest(paymentRequest, 0)), null, orderResultConsumer, paymentVerifyResultCallback);
    }

    @Override // base.BaseActivity
    public int getLayoutId() {
        return R.layout.activity_billing_verify_layout;
    }

    @Override // base.BaseActivity
    public void init() {
        String packageName;
        this.extras = PaymentApi.getExtras(getIntent());
        this.orderResponse = getIntent().getParcelableExtra("extra_create_order_resp");
        ViewDataBinding viewBinding = this.binding;
        Intrinsics.checkNotNull(viewBinding);
        ((BillingVerifyBinding) viewBinding).loadingLayout.getRoot().setVisibility(View.VISIBLE);
        Bundle bundle = this.extras;
        if (bundle != null) {
            Intrinsics.checkNotNull(bundle);
            // An orderId already in extras means an order is in progress from a restored state.
            // Instead of launching payment again, init sets paused so the next onResume confirms
            // it.
            if (bundle.containsKey("orderId")) {
                this.paused = true;
                return;
            }
        }
        Bundle intentExtras = this.extras;
        if (intentExtras != null) {
            packageName = intentExtras.getString("package_name");
        } else {
            packageName = null;
        }
        // The package name is read from the extras before fillOrderExtras replaces them, and is
        // used again when building the pay intent.
        this.extras = PaymentApi.fillOrderExtras(this.extras, packageName, this.orderResponse);
        SearchQuery response = this.orderResponse;
        // With a null response, or one whose count is not 1, launching is skipped. For example,
        // count 0 logs "Response Error " with detail "0" and then confirms the order directly.
        if (response != null && response.count == 1) {
            SearchQuery checkedResponse = this.orderResponse;
            Intrinsics.checkNotNull(checkedResponse);
            Intent intent = PaymentApi.buildPayIntent(checkedResponse, packageName, this.extras);
            try {
                startActivity(intent);
                // After a successful launch the activity stays open with the loader showing. The
                // pause and resume around the external app then lead to confirmOrder or finish.
                return;
            } catch (Exception e) {
                Bundle errorExtras = this.extras;
                if (errorExtras != null) {
                    errorExtras.putString("from", "startPay");
                }
                String message = e.getMessage();
                Bundle logExtras = this.extras;
                PaymentEvents.logVerifyResult("failed", "Launch intent APP Error", message, logExtras == null ? new Bundle() : logExtras);
                finishWithResult("failed", "exception");
                return;
            }
        }
        Bundle purchaseExtras = this.extras;
        if (purchaseExtras != null) {
            purchaseExtras.putString("from", "Purchase");
        }
        SearchQuery failedResponse = this.orderResponse;
        String reason = "orderResponse is null";
        if (failedResponse != null) {
            reason = String.valueOf(failedResponse.count);
        }
        String detail = reason;
        Bundle logBundle = this.extras;
        Intrinsics.checkNotNull(logBundle);
        PaymentEvents.logVerifyResult("failed", "Response Error ", detail, logBundle);
        // The server is asked to confirm even when no payment intent could be built.
        confirmOrder();
    }

    @Override // base.BaseActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        Bundle savedExtras;
        super.onCreate(bundle);
        // Only a saved bundle holding an orderId is merged, and "page_restored" marks the extras
        // as coming from a recreated activity.
        if (bundle != null && (savedExtras = bundle.getBundle("extraData")) != null && savedExtras.containsKey("orderId")) {
            Bundle currentExtras = this.extras;
            if (currentExtras != null) {
                currentExtras.putAll(savedExtras);
            }
            Bundle restoredExtras = this.extras;
            if (restoredExtras != null) {
                restoredExtras.putBoolean("page_restored", true);
            }
        }
    }

    @Override // base.BaseActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onPause() {
        super.onPause();
        // Marking the pause lets the following onResume know the user went away, for example into
        // the payment app.
        this.paused = true;
    }

    @Override // base.BaseActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        // A resume that was not preceded by a pause does nothing, so the first resume after
        // creation does not finish the activity.
        if (this.paused) {
            Bundle bundle = this.extras;
            if (bundle != null) {
                Intrinsics.checkNotNull(bundle);
                if (bundle.containsKey("orderId")) {
                    Bundle resumedExtras = this.extras;
                    if (resumedExtras != null) {
                        resumedExtras.putString("extra_result_code", "-2");
                    }
                    // With no orderId there is nothing to confirm, so the activity finishes
                    // without writing a result.
                    confirmOrder();
                    return;
                }
            }
            finish();
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // The whole extras bundle, orderId included, is saved so onCreate can merge it back if the
        // activity is recreated.
        outState.putBundle("extraData", this.extras);
    }

    /**
     * The result and message are written into the extras before the analytics call, so that report
     * includes them. The loader is then hidden and the activity finishes. Code that runs after
     * this call in the same method still goes ahead.
     */
    public final void finishWithResult(String result, String message) {
        Bundle bundle = this.extras;
        if (bundle != null) {
            bundle.putString("extra_result", result);
        }
        Bundle messageExtras = this.extras;
        if (messageExtras != null) {
            messageExtras.putString("extra_msg", message);
        }
        Analytics.INSTANCE.onPaymentResult(this.extras);
        BillingVerifyBinding billingVerifyBinding = this.binding;
        if (billingVerifyBinding != null) {
            billingVerifyBinding.loadingLayout.getRoot().setVisibility(View.GONE);
        }
        finish();
    }

    public static final class Companion {
    }
}
