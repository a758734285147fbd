/*
 * Consumes payment verification outcomes for two owners chosen by kind. Kind 0 takes the Session2
 * response of the Chrome-tab confirmOrder call. A count of 1 with name TXN_SUCCESS updates the
 * account and sends success to the session; anything else sends failed, and the outcome is logged
 * either way. Any other kind handles a verify error on a BrowserPaymentActivity: it logs the
 * failure, finishes the activity with a failed result and removes the saved order from
 * PaymentRestore.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import android.os.Bundle;
import android.text.TextUtils;

import com.elbelix.themechange.changer.pay.billing.ui.intent.BrowserPaymentActivity;

import analytics.Analytics;
import analytics.PaymentEvents;
import app.model.Account2;
import app.model.Session2;
import reactive.ValueConsumer;
import kotlin.jvm.internal.Intrinsics;

public final class PaymentVerifyResultCallback implements ValueConsumer {
   public final int kind;
   public final Object owner;

   @Override
   public final void accept(Object response) {
      int kind = this.kind;
      String result = "failed";
      switch (kind) {
         // kind 0: chrome tab order verification result
         case 0: {
            ChromeTabChannel.ChromeTabSession session = (ChromeTabChannel.ChromeTabSession) this.owner;
            Session2 verifyResponse = (Session2) response;
            Intrinsics.checkNotNullParameter(session, "this$0");
            // All three conditions must hold. For example, count 1 with any other name still
            // fails, and a null response fails without its fields being read.
            if (verifyResponse != null && verifyResponse.count == 1
                  && TextUtils.equals(verifyResponse.name, "TXN_SUCCESS")) {
               Analytics analytics = Analytics.instance;
               Account2 accountInfo = verifyResponse.account;
               Intrinsics.checkNotNullExpressionValue(accountInfo, "response.accountInfo");
               analytics.updateAccount(accountInfo);
               session.sendResult("success", "success");
               result = "success";
            } else {
               session.sendResult("failed", "exception");
            }

            session.extras.putString("from", "chromeTab");
            // result stays "failed" unless the success branch above changed it, so the logged
            // outcome always matches what was sent to the session.
            PaymentEvents.logVerifyResult(result, null, null, session.extras);
            return;
         }
         // otherwise: browser payment verification failed
         default: {
            BrowserPaymentActivity activity = (BrowserPaymentActivity) this.owner;
            Throwable throwable = (Throwable) response;
            BrowserPaymentActivity.Companion companion = BrowserPaymentActivity.companion;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Bundle extras = activity.extras;
            if (extras != null) {
               extras.putString("from", "paymentVerify");
            }

            String message;
            if (throwable == null) {
               message = "";
            } else {
               message = throwable.getMessage();
            }

            Bundle failData = activity.extras;
            // Null extras are replaced with an empty Bundle so the failure log still receives a
            // bundle.
            if (failData == null) {
               failData = new Bundle();
            }

            PaymentEvents.logVerifyResult("failed", "verify failed", message, failData);
            activity.finishWithResult("failed", "exception");
            // The saved order entry is removed only after the activity is finished with its failed
            // result.
            PaymentRestore restore = PaymentRestore.Companion.getInstance();
            Bundle restoreData = activity.extras;
            // Falls back to an empty Bundle so remove is never called with null.
            if (restoreData == null) {
               restoreData = new Bundle();
            }

            restore.remove(restoreData);
            return;
         }
      }
   }

   public PaymentVerifyResultCallback(Object owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }
}
