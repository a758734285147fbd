/*
 * Sends a Google purchase to the payment/IABVerify endpoint for checking and reports the returned
 * Container through a ResultCallback. isVerified then treats a Container as verified when its kind
 * is 1. verify returns the subscription's Disposable, and both missing input and request errors
 * deliver null to the callback.
 */
package com.elbelix.themechange.changer.pay.billing.channel.google;

import android.text.TextUtils;

import callbacks.ResultCallback;

import com.elbelix.themechange.changer.pay.api.OrderRequest;
import com.elbelix.themechange.changer.pay.api.PaymentRequest;
import com.elbelix.themechange.changer.pay.billing.channel.PaymentVerifyCallback;

import handlers.ErrorConsumer;

import io.reactivex.disposables.Disposable;

import json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.PaymentCalls;

import app.model.Container;

import rxhelper.RxHelper;

public final class PurchaseVerifier {
    public static final PurchaseVerifier instance = new PurchaseVerifier();

    public static final Disposable verify(String sku, String purchaseToken, String type, String sourceType,
            String sid, ResultCallback<Container> callback) {
        // An empty or null sku or token returns null without sending a request. The callback is
        // used unchecked on this path, so it must not be null here, unlike in the error handler
        // below.
        if (TextUtils.isEmpty(sku) || TextUtils.isEmpty(purchaseToken)) {
            callback.onResult(null);
            return null;
        }
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.put("sku", sku);
        paymentRequest.put("purchaseToken", purchaseToken);
        paymentRequest.put("type", type);
        paymentRequest.put("source_type", sourceType);
        paymentRequest.put("sid", sid);
        return RxHelper.subscribe(PaymentCalls.observe("payment/IABVerify", new OrderRequest(paymentRequest, 1)),
                new PaymentVerifyCallback(callback, 1), new ErrorConsumer() {
            @Override
            public final void accept(Object obj) {
                Throwable th = (Throwable) obj;
                Intrinsics.checkNotNullParameter(th, "throwable");
                th.toString();
                ResultCallback<Container> resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
            }
        });
    }

    public static final boolean isVerified(Container container) {
        JsonHelper.toJSONString(container);
        // Only the container decides the result: non-null with kind 1 gives true, while kind 2 or
        // a null container gives false.
        return container != null && container.kind == 1;
    }
}
