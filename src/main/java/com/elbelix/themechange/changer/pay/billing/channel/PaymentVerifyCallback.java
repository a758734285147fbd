/*
 * Routes two verification callbacks by kind. Kind 0 treats the value as a Throwable from the
 * Chrome-tab confirmOrder call: it logs a failed verify tagged chromeTab and sends a
 * failed/exception result to the session. Any other kind treats the value as a Container response
 * and forwards it to the owner ResultCallback, when one is set.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import callbacks.ResultCallback;
import analytics.PaymentEvents;
import app.model.Container;
import reactive.ValueConsumer;
import kotlin.jvm.internal.Intrinsics;

public final class PaymentVerifyCallback implements ValueConsumer {
   public final int kind;
   public final Object owner;

   @Override
   public final void accept(Object value) {
      switch (this.kind) {
         // kind 0: chrome tab order verification failed
         case 0: {
            ChromeTabChannel.ChromeTabSession session = (ChromeTabChannel.ChromeTabSession) this.owner;
            Throwable throwable = (Throwable) value;
            Intrinsics.checkNotNullParameter(session, "this$0");
            session.extras.putString("from", "chromeTab");
            // A null throwable is logged with an empty message instead of being dereferenced.
            PaymentEvents.logVerifyResult("failed", "verify failed", throwable == null ? "" : throwable.getMessage(), session.extras);
            session.sendResult("failed", "exception");
            return;
         }
         // otherwise: forward the verify response to the callback
         default: {
            ResultCallback callback = (ResultCallback) this.owner;
            Container response = (Container) value;
            Intrinsics.checkNotNullParameter(response, "response");
            // A null owner callback is allowed here, and the response is then dropped.
            if (callback != null) {
               callback.onResult(response);
            }
            return;
         }
      }
   }

   public PaymentVerifyCallback(Object owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }
}
