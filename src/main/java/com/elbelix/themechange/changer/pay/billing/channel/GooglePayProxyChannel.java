/*
 * Wraps a GooglePayChannel as a PaymentChannel named GOOGLEPAY, forwarding purchase and
 * dismissLoading to the wrapped channel. The constructor copies the wrapped channel's extras into
 * this channel's own. release clears the reference, so any later purchase reports "base channel
 * null" through fail instead of forwarding.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import android.content.Context;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

import listener.PayCallback;
import listener.ProxyCallback;
import kotlin.jvm.internal.Intrinsics;

public final class GooglePayProxyChannel extends PaymentChannel {
   public GooglePayChannel googleChannel;

   @Override
   public final PaymentChannel copy() {
      Context context = this.context;
      ProxyCallback proxyCallback = this.proxyCallback;
      GooglePayChannel channel = this.googleChannel;
      Intrinsics.checkNotNull(channel);
      return new GooglePayProxyChannel(context, proxyCallback, channel);
   }

   @Override
   public final void dismissLoading() {
      // After release the wrapped channel is gone, so there is no loading state to dismiss and the
      // call does nothing.
      PaymentChannel channel = this.googleChannel;
      if (channel != null) {
         channel.dismissLoading();
      }
   }

   @Override
   public final String getChannelName() {
      return "GOOGLEPAY";
   }

   @Override
   public final void onStart() {}

   @Override
   public final void purchase(Context context, SkuItem skuItem, PayCallback callback) {
      Intrinsics.checkNotNullParameter(skuItem, "skuItem");
      GooglePayChannel channel = this.googleChannel;
      if (channel != null) {
         channel.purchase(context, skuItem, callback);
      } else {
         this.fail(skuItem, "base channel null");
      }
   }

   @Override
   public final void release() {
      super.release();
      this.googleChannel = null;
   }

   @Override
   public final boolean needsConfirmation() {
      return false;
   }

   public GooglePayProxyChannel(Context context, ProxyCallback proxyCallback, GooglePayChannel googlePayChannel) {
      super(context, proxyCallback);
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(proxyCallback, "proxyCallback");
      Intrinsics.checkNotNullParameter(googlePayChannel, "googlePayChannel");
      this.googleChannel = googlePayChannel;
      // Extras are copied once at construction, so later changes to the wrapped channel's extras
      // are not seen here.
      this.extras.putAll(googlePayChannel.extras);
   }
}
