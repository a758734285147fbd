package com.elbelix.themechange.changer.pay.api;

import com.elbelix.themechange.changer.ThemeApp;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import analytics.Analytics;
import http.HttpClient;

/**
 * A call to the payment server: its request, and by its kind the message class of the answer.
 */
public abstract class PaymentCall {
    public final PaymentRequest request;
    public final int kind;

    protected PaymentCall(PaymentRequest request, int kind) {
        this.request = request;
        this.kind = kind;
    }

    /** The message class of this call's answer. */
    protected abstract Class<? extends MessageNano> answerType();

    /**
     * Posts the request to the server's base URL + path and returns the parsed answer; a failed
     * connection, an error status or an answer that does not parse throws.
     */
    public MessageNano call(String path) throws IOException {
        // Besides IOException, an unknown kind throws IllegalArgumentException from answerType.
        return call(path, answerType());
    }

    private <T extends MessageNano> T call(String path, Class<T> type) throws IOException {
        // The path is appended to the base URL as is, with no separator added.
        HttpClient.HttpResult<T> result = HttpClient.request(Analytics.INSTANCE.getContext(),
                ThemeApp.accessor.baseUrl() + path, request, type);
        // Every server failure surfaces as an IOException naming the path, so callers handle a
        // single exception type.
        if (!result.isSuccessful()) {
            throw new IOException(path + ": " + result.getError());
        }
        return result.getPayload();
    }
}
