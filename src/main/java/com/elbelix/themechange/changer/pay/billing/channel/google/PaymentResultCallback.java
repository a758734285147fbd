package com.elbelix.themechange.changer.pay.billing.channel.google;

import response.Callback;

/**
 * Receives the callback that carries a payment result.
 */
public interface PaymentResultCallback {
    void notifyResult(Callback<?> callback);
}
