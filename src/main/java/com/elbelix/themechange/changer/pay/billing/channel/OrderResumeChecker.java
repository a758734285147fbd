/*
 * Waits for the activity named in a Chrome-tab session to resume, then confirms that session's
 * pending order. If the session extras hold an orderId, the saved order is removed from
 * PaymentRestore and a payment/confirmOrder request built from those extras is sent. Results go to
 * PaymentVerifyResultCallback and errors to PaymentVerifyCallback, both with kind 0. Callbacks are
 * unregistered after the first matching resume, whether or not an order was pending.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbelix.themechange.changer.pay.api.PaymentRequest;
import com.elbelix.themechange.changer.pay.api.ConfirmOrderRequest;

import kotlinx.coroutines.PaymentCalls;
import lifecycle.ActivityLifecycleAdapter;
import network.PaymentApi;
import kotlin.jvm.internal.Intrinsics;

public final class OrderResumeChecker extends ActivityLifecycleAdapter {
   public final ChromeTabChannel.ChromeTabSession holder;

   @Override
   public final void onActivityResumed(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      // Matching is by simple class name, so any activity of that class resuming triggers the
      // check; every other resume is ignored.
      if (TextUtils.equals(this.holder.activityName, activity.getClass().getSimpleName())) {
         ChromeTabChannel.ChromeTabSession session = this.holder;
         Bundle extras = session.extras;
         if (extras != null && extras.containsKey("orderId")) {
            PaymentRestore.Companion.getInstance().remove(session.extras);
            Bundle paymentBundle = session.extras;
            PaymentVerifyResultCallback onResult = new PaymentVerifyResultCallback(session, 0);
            PaymentVerifyCallback onError = new PaymentVerifyCallback(session, 0);
            Intrinsics.checkNotNullParameter(paymentBundle, "paymentBundle");
            PaymentRequest request = PaymentApi.buildRequest(paymentBundle);
            PaymentApi.subscribe(PaymentCalls.observe("payment/confirmOrder", new ConfirmOrderRequest(request, 0)), null, onResult,
                  onError);
         }

         this.holder.unregisterCallbacks();
      }
   }

   public OrderResumeChecker(ChromeTabChannel.ChromeTabSession session) {
      this.holder = session;
   }
}
