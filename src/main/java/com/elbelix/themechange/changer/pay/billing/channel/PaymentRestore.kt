package com.elbelix.themechange.changer.pay.billing.channel

import analytics.Analytics
import analytics.PaymentEvents
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import io.reactivex.Observable
import json.JsonHelper
import rxhelper.RxHelper

/**
 * The orders paid on a web page or in another app that wait for their confirmation, kept in the
 * preferences under their "orderId" (the order bundle's text values as JSON) so that a stopped app
 * does not lose them. A bundle without an order id changes nothing.
 */
class PaymentRestore private constructor() {
    /** An order was created: it waits for its confirmation. */
    fun save(bundle: Bundle) = keep(bundle)

    /** The order is being confirmed: it no longer waits. */
    fun remove(bundle: Bundle) {
        // A bundle without an order id removes nothing.
        val orderId = bundle.getString("orderId") ?: return
        write { it.remove(orderId) }
    }

    /** The confirmation did not settle the order: it waits again. */
    fun restore(bundle: Bundle) = keep(bundle)

    private fun keep(bundle: Bundle) {
        val orderId = bundle.getString("orderId") ?: return
        // The whole order is written under its id, so a later save or restore replaces the earlier
        // value.
        val order = JsonHelper.toJSONString(PaymentEvents.bundleValues(bundle))
        write { it.putString(orderId, order) }
    }

    private fun write(change: (SharedPreferences.Editor) -> Unit) {
        // All pending orders share this one preferences file, keyed by order id.
        val preferences = Analytics.getContext().getSharedPreferences("pay_pending_orders", Context.MODE_PRIVATE)
        RxHelper.subscribe(Observable.fromCallable {
            val editor = preferences.edit()
            change(editor)
            // commit writes before the callable returns. Its result and any error are ignored by
            // the consumers below.
            editor.commit()
            Unit
        }, RestoreIgnoringConsumer.ignoreInstance, ErrorTraceConsumer.ignoreInstance)
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, giving one instance per process, created on
         * first use.
         */
        private val shared by lazy { PaymentRestore() }

        fun getInstance() = shared
    }
}
