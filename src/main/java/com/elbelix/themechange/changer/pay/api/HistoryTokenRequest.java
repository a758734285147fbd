package com.elbelix.themechange.changer.pay.api;

import com.google.protobuf.nano.MessageNano;

import app.model.SearchQuery;

/**
 * The payment server's payment history token (kind 0), answered with a SearchQuery: count 1 when
 * given, key = the token, label = the payer information page.
 */
public final class HistoryTokenRequest extends PaymentCall {
    public HistoryTokenRequest(PaymentRequest request, int kind) {
        super(request, kind);
    }

    @Override
    protected Class<? extends MessageNano> answerType() {
        // Only kind 0 exists. Any other kind is rejected when the call runs, not when the request
        // is built.
        if (kind != 0) {
            throw new IllegalArgumentException("no history token call of kind " + kind);
        }
        return SearchQuery.class;
    }
}
