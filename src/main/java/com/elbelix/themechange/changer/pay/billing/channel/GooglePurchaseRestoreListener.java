/*
 * Receives a purchases-query response from Play Billing and passes the purchase list through the
 * BillingHelper's verification. The verified purchases go to the GooglePayChannel with the restore
 * flag captured when the listener was built. Its handling is the same as
 * GooglePurchaseQueryListener's; the response code is never checked.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class GooglePurchaseRestoreListener implements PurchasesResponseListener {
   public final GooglePayChannel googleChannel;
   public final BillingHelper billingHelper;
   public final boolean restore;

   public GooglePurchaseRestoreListener(GooglePayChannel googleChannel, BillingHelper billingHelper, boolean restore) {
      this.googleChannel = googleChannel;
      this.billingHelper = billingHelper;
      this.restore = restore;
   }

   @Override
   public final void onQueryPurchasesResponse(BillingResult result, List list) {
      GooglePayChannel channel = this.googleChannel;
      BillingHelper helper = this.billingHelper;
      boolean restore = this.restore;
      Intrinsics.checkNotNullParameter(channel, "this$0");
      Intrinsics.checkNotNullParameter(helper, "$this_run");
      Intrinsics.checkNotNullParameter(result, "billingResult");
      Intrinsics.checkNotNullParameter(list, "list");
      channel.handlePurchases(helper.verifyPurchases(list), restore);
   }
}
