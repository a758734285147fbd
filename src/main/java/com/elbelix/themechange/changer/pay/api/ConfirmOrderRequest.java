/*
 * Maps a confirmation call to its answer type; only kind 0 is accepted, and its answer is parsed
 * as a Session2.
 */
package com.elbelix.themechange.changer.pay.api;

import com.google.protobuf.nano.MessageNano;

import app.model.Session2;

/**
 * The payment server's order confirmation (kind 0), answered with a Session2.
 */
public final class ConfirmOrderRequest extends PaymentCall {
    public ConfirmOrderRequest(PaymentRequest request, int kind) {
        super(request, kind);
    }

    @Override
    protected Class<? extends MessageNano> answerType() {
        // Any other kind fails only when call() asks for the answer type, not at construction.
        if (kind != 0) {
            throw new IllegalArgumentException("no confirm call of kind " + kind);
        }
        return Session2.class;
    }
}
