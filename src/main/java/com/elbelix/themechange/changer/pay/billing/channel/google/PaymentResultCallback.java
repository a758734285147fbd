/*
 * Declares a single hook that delivers a payment result wrapped in a Callback.
 */
package com.elbelix.themechange.changer.pay.billing.channel.google;

import app.billing.result.Callback;

public interface PaymentResultCallback {
    void notifyResult(Callback<?> callback);
}
