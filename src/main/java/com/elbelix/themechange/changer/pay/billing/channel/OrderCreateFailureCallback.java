/*
 * Acts as the error consumer for the Chrome-tab create-order request. On a failure it hides the
 * owning channel's loading state. It then reports "create order failed" with the throwable's text
 * through the proxy callback and logs a failed create-order event with the order bundle.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import android.os.Bundle;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

import analytics.PaymentEvents;
import reactive.ValueConsumer;
import kotlin.jvm.internal.Intrinsics;

public final class OrderCreateFailureCallback implements ValueConsumer {
   public final ChromeTabChannel owner;
   public final SkuItem skuItem;
   public final Bundle orderBundle;

   @Override
   public final void accept(Object error) {
      ChromeTabChannel channel = this.owner;
      SkuItem skuItem = this.skuItem;
      Bundle orderBundle = this.orderBundle;
      Throwable throwable = (Throwable) error;
      Intrinsics.checkNotNullParameter(channel, "this$0");
      Intrinsics.checkNotNullParameter(skuItem, "$skuItem");
      Intrinsics.checkNotNullParameter(orderBundle, "$orderBundle");
      Intrinsics.checkNotNullParameter(throwable, "throwable");
      channel.dismissLoading();
      channel.proxyCallback.onError("create order failed", throwable.toString());
      PaymentEvents.logCreateOrder("failed", orderBundle, "create order failed", throwable.toString());
   }

   public OrderCreateFailureCallback(ChromeTabChannel owner, SkuItem skuItem, Bundle orderBundle) {
      this.owner = owner;
      this.skuItem = skuItem;
      this.orderBundle = orderBundle;
   }
}
