/*
 * Each property reads and writes the very BillingHelper field it wraps, so assigning a listener
 * replaces the helper's callback instead of adding one. The functions forward to helper methods
 * unchanged.
 */
package com.elbelix.themechange.changer.pay.billing.channel

import android.content.Context
import app.billing.callback.LoadCallback
import app.billing.callback.PurchaseCallback
import app.billing.callback.PurchaseHistoryCallback
import app.billing.callback.SkuDetailsCallback
import com.android.billingclient.api.BillingClient
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper

// BillingHelper's members under the names GooglePayChannel calls them by.

internal val BillingHelper.biClient: BillingClient?
    get() = billingClient

internal var BillingHelper.setupListener: LoadCallback?
    get() = stateCallback
    set(value) {
        stateCallback = value
    }

internal var BillingHelper.purchaseListener: PurchaseCallback?
    get() = purchaseCallback
    set(value) {
        purchaseCallback = value
    }

internal var BillingHelper.skuDetailsListener: SkuDetailsCallback?
    get() = skuCallback
    set(value) {
        skuCallback = value
    }

internal var BillingHelper.queryListener: PurchaseHistoryCallback?
    get() = historyCallback
    set(value) {
        historyCallback = value
    }

internal fun BillingHelper.startConnection() = connect()

/**
 * A null context throws IllegalArgumentException with msg before requireActivity runs; otherwise
 * the context and the same msg are passed on.
 */
internal fun BillingHelper.checkContext(context: Context?, msg: String) = requireActivity(requireNotNull(context) { msg }, msg)

/**
 * Passes the code unchanged to notifyError and returns whatever that returns.
 */
internal fun BillingHelper.handleResponseCode(code: Int) = notifyError(code)

/**
 * Declared on the ResponseCodes type, so it needs a ResponseCodes receiver, not a BillingHelper.
 */
internal fun BillingHelper.ResponseCodes.describeResponse(code: Int) = toName(code)
