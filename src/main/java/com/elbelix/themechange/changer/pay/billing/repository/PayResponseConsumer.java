/*
 * Handles a successful channel-list reply for one currency. A reply with count 1 is stored on the
 * PaymentChannelRepository along with the currency and a timestamp. Every reply is then logged,
 * and the repository's current channelResponse is dispatched and passed to the optional callback.
 */
package com.elbelix.themechange.changer.pay.billing.repository;

import android.os.SystemClock;

import callback.ChannelCallback;

import app.model.Group;

import kotlin.jvm.internal.Intrinsics;

import functions.BaseConnector;

import analytics.PaymentEvents;

public final class PayResponseConsumer implements BaseConnector {
    public final PaymentChannelRepository repository;
    public final String channelCurrency;
    public final ChannelCallback callback;

    public PayResponseConsumer(PaymentChannelRepository repository, String channelCurrency, ChannelCallback callback) {
        this.repository = repository;
        this.channelCurrency = channelCurrency;
        this.callback = callback;
    }

    @Override // functions.BaseConnector
    public final void accept(Object result) {
        PaymentChannelRepository repository = this.repository;
        String currency = this.channelCurrency;
        ChannelCallback callback = this.callback;
        Group response = (Group) result;
        Intrinsics.checkNotNullParameter(repository, "this$0");
        Intrinsics.checkNotNullParameter(response, "response");
        String status = "failed";
        String error = "invalid response";
        // Only count 1 updates the repository. Any other reply is logged as "invalid response",
        // and the earlier cached response is dispatched instead, which may be null if none was
        // ever stored.
        if (response.count == 1) {
            repository.channelCurrency = currency;
            repository.channelResponse = response;
            // elapsedRealtime counts from boot and ignores wall-clock changes, so lastUpdateTime
            // works as a freshness stamp. OrderResultConsumer resets it to 0 when the fast SKUs
            // change.
            repository.lastUpdateTime = SystemClock.elapsedRealtime();
            status = "success";
            error = null;
        }
        PaymentEvents.logChannelsResult(status, error, response);
        repository.dispatchChannels(repository.channelResponse);
        if (callback != null) {
            callback.onChannelsLoaded(repository.channelResponse);
        }
    }
}
