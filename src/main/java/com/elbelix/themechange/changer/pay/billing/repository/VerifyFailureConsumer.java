/*
 * Handles failures of two payment calls, chosen by type. Type 0 is a failed channel fetch on a
 * PaymentChannelRepository: it is logged, and the cached channelResponse is still dispatched and
 * passed to the optional callback. Any other type is a failed web payment verification: it is
 * logged, the WebViewChannelActivity is finished as failed, and payment state is restored from the
 * bundle.
 */
package com.elbelix.themechange.changer.pay.billing.repository;

import android.os.Bundle;

import callback.ChannelCallback;

import kotlin.jvm.internal.Intrinsics;

import com.elbelix.themechange.changer.pay.billing.channel.PaymentRestore;
import com.elbelix.themechange.changer.pay.billing.ui.webview.WebViewChannelActivity;

import functions.BaseConnector;

import analytics.PaymentEvents;

public final class VerifyFailureConsumer implements BaseConnector {
    public final int type;
    /**
     * For type 0 this holds the PaymentChannelRepository. For other types it holds the Bundle of
     * payment extras.
     */
    public final Object first;
    /**
     * For type 0 this holds a ChannelCallback, which may be null. For other types it holds the
     * WebViewChannelActivity.
     */
    public final Object second;

    @Override // functions.BaseConnector
    public final void accept(Object result) {
        switch (this.type) {
            case 0:
                PaymentChannelRepository repository = (PaymentChannelRepository) this.first;
                ChannelCallback callback = (ChannelCallback) this.second;
                Throwable throwable = (Throwable) result;
                Intrinsics.checkNotNullParameter(repository, "this$0");
                Intrinsics.checkNotNullParameter(throwable, "throwable");
                PaymentEvents.logChannelsResult("failed", throwable.toString(), null);
                // Dispatching the cached response even after an error means listeners and the
                // callback still get an answer, either the last good channels or null.
                repository.dispatchChannels(repository.channelResponse);
                if (callback != null) {
                    callback.onChannelsLoaded(repository.channelResponse);
                    return;
                }
                return;
            default:
                Bundle bundle = (Bundle) this.first;
                WebViewChannelActivity activity = (WebViewChannelActivity) this.second;
                Throwable error = (Throwable) result;
                WebViewChannelActivity.Companion companion = WebViewChannelActivity.Companion;
                Intrinsics.checkNotNullParameter(bundle, "$bundle");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The throwable may be null on this path, and then an empty string is logged as
                // the detail. Type 0 instead requires a non-null throwable.
                PaymentEvents.logVerifyResult("failed", "web verify failed", error == null ? "" : error.getMessage(), bundle);
                activity.finishWithResult("failed", "exception", bundle);
                // The restore runs after the activity has been asked to finish, and uses the same
                // bundle that was logged.
                PaymentRestore.Companion.getInstance().restore(bundle);
                return;
        }
    }

    /**
     * The parameter names fit only the non-zero types. For type 0, bundle carries the repository
     * and activity carries the callback.
     */
    public VerifyFailureConsumer(Object bundle, Object activity, int type) {
        this.type = type;
        this.first = bundle;
        this.second = activity;
    }
}
