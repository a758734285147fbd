package com.elbelix.themechange.changer.pay.usercenter

import analytics.Analytics
import android.content.Context
import android.content.SharedPreferences
import app.model.Account2
import app.model.Batch
import app.model.ItemList
import com.elbelix.themechange.changer.pay.api.OrderRequest
import com.elbelix.themechange.changer.pay.api.PaymentRequest
import com.elbelix.themechange.changer.pay.billing.repository.StaticConsumer
import json.JsonHelper
import kotlinx.coroutines.PaymentCalls
import rxhelper.RxHelper

/**
 * The user's account with the payment server: the user info (whose detail is the account, with its
 * coins), kept in the preferences between starts, and the sku info the server last gave.
 */
class UserCenter private constructor() {
    /** The products the payment server offers, from its last sku info answer (null before one). */
    @Volatile
    var skuInfo: Batch? = null

    /**
     * Null until user info has been read back or saved.
     */
    val account: Account2?
        get() = userInfo?.detail

    fun update(batch: Batch) {
        skuInfo = batch
    }

    /**
     * Same as update: replaces the sku info.
     */
    fun applyBatch(batch: Batch) = update(batch)

    /** Asks the payment server for the account; the answer is stored and told to the app. */
    fun refreshCoins() {
        // The answer goes to SAVE_USER_INFO; errors are only printed.
        RxHelper.subscribe(PaymentCalls.observe("payment/userInfo", OrderRequest(PaymentRequest(), 2)),
            StaticConsumer.SAVE_USER_INFO, StaticConsumer.PRINT_ERROR_IF_PRESENT)
    }

    companion object {
        const val userInfoKey = "user_info"

        @JvmField
        val INSTANCE = UserCenter()

        /**
         * INSTANCE, instance, get() and getInstance() all give the same single object.
         */
        @JvmField
        val instance = INSTANCE

        /**
         * Shared by the whole process, not per instance.
         */
        @JvmField
        var userInfo: ItemList? = null

        /**
         * Lazy, so the preferences are opened only on first use; the analytics context must be
         * ready by then.
         */
        @JvmField
        var sharePreferencesDelegate: Lazy<SharedPreferences> = lazy { preferences() }

        fun get() = INSTANCE

        fun getInstance() = INSTANCE

        /**
         * At start: the user info stored at the last start is read back (no sku info is known yet)
         * and the account is asked from the server.
         */
        fun setUp() {
            // Resolved on the next line, so the analytics context must be set before setUp.
            sharePreferencesDelegate = lazy { preferences() }
            // No stored entry leaves the user info null, and with it the account.
            userInfo = sharePreferencesDelegate.value.getString(userInfoKey, null)
                ?.let { JsonHelper.fromJSON<ItemList>(it, ItemList::class.java) }
            // No sku info is known until the server answers.
            INSTANCE.skuInfo = null
            INSTANCE.refreshCoins()
        }

        private fun preferences(): SharedPreferences =
            Analytics.getContext().getSharedPreferences("pay_user_center", Context.MODE_PRIVATE)
    }
}
