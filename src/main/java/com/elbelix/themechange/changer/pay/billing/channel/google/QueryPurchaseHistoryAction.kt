/*
 * Invokable task that requests purchase history of one type into the helper's history listener,
 * returning null when there is no client.
 */
package com.elbelix.themechange.changer.pay.billing.channel.google

private class QueryPurchaseHistoryAction(
    private val helper: BillingHelper,
    private val skuTypeSafe: String
) : Function0<Unit?> {
    override fun invoke(): Unit? {
        return helper.billingClient?.queryPurchaseHistoryAsync(
            skuTypeSafe,
            helper.historyListener
        )
    }
}
