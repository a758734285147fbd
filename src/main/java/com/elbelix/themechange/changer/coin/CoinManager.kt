/*
 * Singleton that spends coins to unlock a resource and acts on the server's answer. A total of 1
 * refreshes the user's coins, a total of 0 sends the user to the coin store, and anything else
 * shows a failure toast.
 */
package com.elbelix.themechange.changer.coin

import android.app.Application
import android.content.Context
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.api.ResourceType
import com.elbelix.themechange.changer.api.ThemeOwnApi
import com.elbelix.themechange.changer.pay.usercenter.UserCenter
import com.elbelix.themechange.changer.util.ToastUtils
import com.themechange.magic.widget.R
import kotlin.LazyThreadSafetyMode

class CoinManager {

    companion object {
        /**
         * The synchronized lazy yields one instance across threads, and getInstance and get both
         * return that same object.
         */
        val coinManager: CoinManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CoinManager() }

        fun getInstance() = coinManager

        fun get() = coinManager

        /** Sets up the payment SDK at the app's start (the coin balance, the coin packs). */
        fun initialize(app: Application) = CoinSdkInitializer.initSdk(app)
    }

    /** The one coin view told when the balance changes (the latest that claimed it). */
    @JvmField
    var callback: CoinRefreshListener? = null

    /**
     * Returns true when unlocked, false when coins are short, and null on failure. For example, a
     * total of 2 or a null response reaches the failure toast and returns null.
     */
    suspend fun unlockResource(context: Context, rid: Long, type: ResourceType, target: Long?): Boolean? {
        val metrics = ThemeOwnApi.instance.unlockResource(type, rid, target)
        metrics?.let {
            if (it.total == 1L) {
                UserCenter.instance.refreshCoins()
                return true
            } else if (it.total == 0L) {
                ToastUtils.show(ThemeApp.accessor.get(), R.string.coin_no_insufficient_hint)
                CoinActivity.start(context)
                return false
            }
        }
        ToastUtils.show(ThemeApp.accessor.get(), R.string.coin_consume_fail)
        return null
    }
}
