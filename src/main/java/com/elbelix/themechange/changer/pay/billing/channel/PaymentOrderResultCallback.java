/*
 * Consumes a create-order response for one of two flows chosen by kind: 0 means the owner is a
 * ChromeTabChannel, and any other value means an IntentPaymentActivity. owner and payload are cast
 * to match that flow. When the response count is 1, both flows store the returned key as orderId,
 * log success and save the bundle to PaymentRestore before opening payment. Otherwise both log a
 * failed order and report the error. The constructor takes (owner, bundle, payload, kind), so
 * payload must be a SkuItem for kind 0 and a package name otherwise.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.elbelix.themechange.changer.pay.billing.ui.intent.IntentPaymentActivity;

import app.model.SearchQuery;
import json.JsonHelper;
import analytics.PaymentEvents;
import network.PaymentApi;
import reactive.ValueConsumer;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PaymentOrderResultCallback implements ValueConsumer {
   public final int kind;
   public final Object owner;
   public final Object payload;
   public final Bundle orderBundle;

   @Override
   public final void accept(Object response) {
      switch (kind) {
         // kind 0: order created for the chrome tab channel
         case 0: {
            // The casts throw ClassCastException if owner or payload do not match kind 0's types.
            ChromeTabChannel channel = (ChromeTabChannel) this.owner;
            Bundle orderBundle = this.orderBundle;
            SkuItem skuItem = (SkuItem) this.payload;
            SearchQuery orderResponse = (SearchQuery) response;
            Intrinsics.checkNotNullParameter(channel, "this$0");
            Intrinsics.checkNotNullParameter(orderBundle, "$orderBundle");
            Intrinsics.checkNotNullParameter(skuItem, "$skuItem");
            // Loading is dismissed before any branch, so every kind-0 outcome leaves the channel
            // idle.
            channel.dismissLoading();
            if (orderResponse != null && orderResponse.count == 1) {
               orderBundle.putString("orderId", orderResponse.key);
               PaymentEvents.logCreateOrder("success", orderBundle, null, null);
               // The bundle is saved with its orderId before payment opens. OrderResumeChecker
               // later removes this entry when it starts confirmation.
               PaymentRestore.Companion.getInstance().save(orderBundle);
               // A non-empty hint leads to app selection: installed apps get the chooser, and with
               // none the Chrome tab opens with no fallback. An empty hint opens the Chrome tab
               // with FallbackPaymentCallback, which repeats the app lookup later.
               if (!TextUtils.isEmpty(orderResponse.hint)) {
                  List<String> apps = channel.getInstalledApps(channel.context);
                  if (apps != null && !apps.isEmpty()) {
                     if (!channel.showChooserDialog(apps, skuItem, orderResponse)) {
                        channel.proxyCallback.onError("fragment manager null", null);
                     }
                  } else {
                     channel.launchChromeTab(skuItem, orderResponse, null);
                  }
               } else {
                  channel.launchChromeTab(skuItem, orderResponse, new FallbackPaymentCallback(channel));
               }
            } else {
               PaymentEvents.logCreateOrder("failed", orderBundle, "error response", null);
               channel.proxyCallback.onError("error response", null);
            }

            return;
         }
         // otherwise: order created for the intent payment page
         default: {
            IntentPaymentActivity activity = (IntentPaymentActivity) this.owner;
            Bundle extraData = this.orderBundle;
            String packageName = (String) this.payload;
            SearchQuery orderResponse = (SearchQuery) response;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Intrinsics.checkNotNullParameter(extraData, "$extraData");
            // extraData on the activity is assigned before the status check, so it is set even
            // when order creation failed.
            activity.extraData = PaymentApi.buildExtraData(extraData, packageName, orderResponse);
            JsonHelper.toJSONString(orderResponse);
            if (orderResponse != null && orderResponse.count == 1) {
               extraData.putString("orderId", orderResponse.key);
               PaymentEvents.logCreateOrder("success", extraData, null, null);
               PaymentRestore.Companion.getInstance().save(extraData);
               Intent intent = PaymentApi.buildIntent(orderResponse, packageName, activity.extraData);

               try {
                  // startType 1 launches with startActivity and expects no result. Any other value
                  // uses startActivityForResult with request code 11. launch_type records which
                  // path was taken, before the launch event is logged.
                  if (activity.startType == 1) {
                     Bundle launchData = activity.extraData;
                     if (launchData != null) {
                        launchData.putString("launch_type", "startActivity");
                     }
                  } else {
                     Bundle launchData = activity.extraData;
                     if (launchData != null) {
                        launchData.putString("launch_type", "startActivityForResult");
                     }
                  }

                  PaymentEvents.logLaunchApp(activity.extraData);
                  if (activity.startType == 1) {
                     activity.startActivity(intent);
                  } else {
                     activity.startActivityForResult(intent, 11);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  Bundle errorData = activity.extraData;
                  if (errorData != null) {
                     errorData.putString("from", "startPay");
                  }

                  String message = e.getMessage();
                  Bundle failData = activity.extraData;
                  // A fresh Bundle keeps logVerifyResult from receiving null when extraData is
                  // unset.
                  if (failData == null) {
                     failData = new Bundle();
                  }

                  PaymentEvents.logVerifyResult("failed", "Launch APP Error", message, failData);
                  activity.showResult("failed", "exception", null);
                  return;
               }
            } else {
               // Marks the intent purchase flow as the failure source before the failed-order
               // dialog is shown.
               Bundle errorData = activity.extraData;
               if (errorData != null) {
                  errorData.putString("from", "IntentPurchase");
               }

               PaymentEvents.logCreateOrder("failed", extraData, "error response", null);
               activity.showCreateOrderFailedDialog();
            }

            return;
         }
      }
   }

   public PaymentOrderResultCallback(Object owner, Bundle orderBundle, Object payload, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.orderBundle = orderBundle;
      this.payload = payload;
   }
}
