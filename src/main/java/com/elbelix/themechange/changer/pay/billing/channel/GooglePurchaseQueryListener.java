/*
 * Receives the Play Billing purchases-query callback and runs the returned purchases through
 * BillingHelper.verifyPurchases. The outcome goes to GooglePayChannel.handlePurchases together
 * with the restore flag fixed at construction. The BillingResult response code is not inspected;
 * only the purchase list drives the result.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class GooglePurchaseQueryListener implements PurchasesResponseListener {
   public final GooglePayChannel googleChannel;
   public final BillingHelper billingHelper;
   public final boolean restore;

   public GooglePurchaseQueryListener(GooglePayChannel googleChannel, BillingHelper billingHelper, boolean restore) {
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
