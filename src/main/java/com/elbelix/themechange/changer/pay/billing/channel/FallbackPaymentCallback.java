/*
 * Runs the fallback for a Chrome-tab payment. It looks up installed payment apps on the owning
 * channel and shows the chooser dialog for them. If no app is installed, it toasts the channel's
 * error message and logs a no-app event.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import android.text.TextUtils;
import android.widget.Toast;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

import analytics.Analytics;
import analytics.PaymentEvents;
import app.model.SearchQuery;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class FallbackPaymentCallback implements ChromeTabChannel.ChromeTabCallback {
   public final ChromeTabChannel channel;

   public final void onFallback(SkuItem item, SearchQuery orderResponse) {
      PaymentChannel base = this.channel;
      List<String> apps = base.getInstalledApps(base.context);
      if (apps != null && !apps.isEmpty()) {
         // A false return means the chooser could not be shown, so the proxy callback gets
         // "fragment manager null" instead of the purchase ending silently.
         if (!channel.showChooserDialog(apps, item, orderResponse)) {
            channel.proxyCallback.onError("fragment manager null", null);
         }
      } else {
         String message = channel.getErrorMessage();
         Intrinsics.checkNotNull(message);
         if (!TextUtils.isEmpty(message)) {
            Toast.makeText(Analytics.instance.getContext(), message, Toast.LENGTH_SHORT).show();
         }

         PaymentEvents.logNoApp(channel.extras, item.getProductId());
      }
   }

   public FallbackPaymentCallback(ChromeTabChannel channel) {
      this.channel = channel;
   }
}
