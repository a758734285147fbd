/*
 * Handles the server verification result for one Google Play purchase, where several purchases may
 * be verified together and share one counter array. A verified result updates the account and
 * consumes in-app purchases through BillingHelper. When the sku is known and the result count is
 * 3, it also fills the purchase map with price, currency and context and logs event_purchase. Each
 * call decrements the shared counter, and the call that brings it to zero notifies the channel's
 * purchase listener and dismisses loading. Every call logs a billing-verify event with the price
 * and currency it found.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper;
import com.elbelix.themechange.changer.pay.billing.channel.google.PurchaseVerifier;
import com.elbelix.themechange.changer.pay.billing.channel.google.iab.model.SkuType;
import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

import callbacks.ResultCallback;
import analytics.Analytics;
import handler.VerifyResultHandler;
import analytics.PaymentEvents;
import listener.PurchaseResultListener;
import app.model.Account2;
import paymodel.IabSku;
import app.model.Container;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;
import java.util.Map;

public final class PurchaseVerifyCallback implements ResultCallback<Container> {
   public final IabSku iabSku;
   public final GooglePayChannel channel;
   public final Purchase purchase;
   public final Map purchaseMap;
   /**
    * This is a one-element array so that every callback in a batch decrements the same count. Its
    * starting value decides which callback finishes the batch.
    */
   public final int[] verifyCount;
   public final boolean resultFlag;

   @Override
   public final void onResult(Object response) {
      IabSku iabSku = this.iabSku;
      GooglePayChannel channel = this.channel;
      Purchase purchase = this.purchase;
      Map purchaseMap = this.purchaseMap;
      int[] verifyCount = this.verifyCount;
      Container result = (Container) response;
      Intrinsics.checkNotNullParameter(iabSku, "$iabSku");
      Intrinsics.checkNotNullParameter(channel, "this$0");
      Intrinsics.checkNotNullParameter(purchaseMap, "$purchaseMap");
      Intrinsics.checkNotNullParameter(verifyCount, "$verifyCount");
      double price;
      String currency;
      if (PurchaseVerifier.isVerified(result)) {
         if (result != null) {
            Analytics analytics = Analytics.instance;
            Account2 accountInfo = result.payload;
            Intrinsics.checkNotNullExpressionValue(accountInfo, "resp.accountInfo");
            analytics.updateAccount(accountInfo);
         }

         String type = iabSku.type;
         Intrinsics.checkNotNullExpressionValue(type, "iabSku.type");
         // Only purchases whose type equals SkuType.INAPP are consumed; other types are left
         // unconsumed.
         if (TextUtils.equals(type, SkuType.INAPP.toString())) {
            BillingHelper helper = channel.billingHelper;
            if (helper != null) {
               helper.consume(purchase);
            }
         }

         Map<String, SkuItem> skuMap = channel.repository.getSkuMap();
         String sku = iabSku.sku;
         SkuItem item = skuMap.get(sku);
         if (item != null && result != null && result.count == 3) {
            // priceMicros is divided by one million to give units; for example, 1990000 micros
            // gives 1.99.
            price = (double) item.getPriceMicros() / 1E06F;
            currency = item.getCurrency();
            purchaseMap.put("extra_payment", "GOOGLE");
            // The recorded sku is the purchase's first sku, while the lookup above uses
            // iabSku.sku.
            purchaseMap.put("sku", purchase.getSkus().get(0));
            purchaseMap.put("extra_price_micros", price);
            purchaseMap.put("currency", currency);
            purchaseMap.put("root", channel.getRootId());
            purchaseMap.put("targetJid", channel.getTargetJid());
            purchaseMap.put("story_id", channel.extras.getString("story_id"));
            purchaseMap.put("step", channel.extras.getString("step"));
            Analytics.instance.getTracker().logEvent("event_purchase");
         } else {
            // Unknown skus, or results whose count is not 3, still count down but report price 0.0
            // and a null currency.
            price = 0.0;
            currency = null;
         }
      } else {
         price = 0.0;
         currency = null;
      }

      // The counter is decremented before the zero check. With a starting value of 2, the second
      // callback to arrive is the one that notifies and dismisses.
      verifyCount[0]--;
      // the last pending verification reports back and closes the loading state
      if (verifyCount[0] == 0) {
         PurchaseResultListener listener = channel.purchaseListener;
         if (listener != null) {
            String type = iabSku.type;
            Intrinsics.checkNotNullExpressionValue(type, "iabSku.type");
            Locale locale = Locale.US;
            Intrinsics.checkNotNullExpressionValue(locale, "US");
            String upperType = type.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(upperType, "(this as java.lang.String).toUpperCase(locale)");
            // valueOf throws IllegalArgumentException if the uppercased type is not a SkuType
            // constant. That would skip the listener call and the dismissal.
            SkuType.valueOf(upperType);
            ((VerifyResultHandler) listener).onResult(result);
         }

         channel.dismissLoading();
      }

      // This runs for every result, verified or not, with the price and currency found above for
      // this purchase.
      PaymentEvents.logBillingVerify(purchase, result, channel.getSource(), String.valueOf(price), currency, channel.getRootId(),
            channel.getTargetJid(), channel.extras.getString("story_id"), channel.extras.getString("step"),
            channel.getVersion());
   }

   public PurchaseVerifyCallback(IabSku iabSku, GooglePayChannel channel, Purchase purchase, Map purchaseMap,
         int[] verifyCount, boolean resultFlag) {
      this.iabSku = iabSku;
      this.channel = channel;
      this.purchase = purchase;
      this.purchaseMap = purchaseMap;
      this.verifyCount = verifyCount;
      this.resultFlag = resultFlag;
   }
}
