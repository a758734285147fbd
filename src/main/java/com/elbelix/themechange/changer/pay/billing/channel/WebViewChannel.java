/*
 * Payment channel that completes a purchase by opening WebViewChannelActivity. purchase checks the
 * sku and, when confirmation is needed, waits for confirmThen before calling launchWebView.
 * launchWebView puts the sku's bundle into an Intent under "extra_bundle" and starts the activity
 * from the channel's context. An invalid sku goes to fail instead.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.elbelix.themechange.changer.pay.billing.ui.webview.WebViewChannelActivity;

import kotlin.jvm.internal.Intrinsics;

import listener.PayCallback;
import listener.ProxyCallback;

public final class WebViewChannel extends PaymentChannel {

    public WebViewChannel(Context context, ProxyCallback callback) {
        super(context, callback);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(callback, "proxyCallback");
    }

    @Override
    public final PaymentChannel copy() {
        // The copy carries over the inner payment channel, all extras and the source, so it
        // launches with the same setup as this channel.
        WebViewChannel webViewChannel = new WebViewChannel(this.context, this.proxyCallback);
        webViewChannel.setPaymentChannel(this.paymentChannel);
        webViewChannel.extras.putAll(this.extras);
        webViewChannel.source = this.source;
        return webViewChannel;
    }

    @Override
    public final String getChannelName() {
        return "WEBVIEW";
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void purchase(Context context, SkuItem skuItem, PayCallback payCallback) {
        Intrinsics.checkNotNullParameter(skuItem, "skuItem");
        if (isValid(skuItem)) {
            if (needsConfirmation()) {
                // When confirmation is needed, the web view opens only from onConfirm. Cancelling
                // calls neither fail nor the payment callback.
                confirmThen(skuItem, new ConfirmCallback() {
                    @Override
                    public final void onCancel() {
                    }

                    @Override
                    public final void onConfirm() {
                        launchWebView(skuItem);
                    }
                });
                return;
            }
            launchWebView(skuItem);
            return;
        }
        fail(skuItem, "invalid skuItem");
    }

    @Override
    public final void release() {
        super.release();
    }

    // Opens the web payment screen with the bundle built for the sku.
    public final void launchWebView(SkuItem skuItem) {
        Intrinsics.checkNotNull(skuItem);
        // buildBundle gets null as its second argument. The result must contain a "sku" key, or a
        // RuntimeException is thrown before any activity starts.
        Bundle bundle = buildBundle(skuItem, null);
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "context");
        if (!bundle.containsKey("sku")) {
            throw new RuntimeException("invalid sku, please set up sku PaymentExtraKey.KEY_SKU");
        }
        Intent intent = new Intent(context, WebViewChannelActivity.class);
        intent.putExtra("extra_bundle", bundle);
        context.startActivity(intent);
    }
}
