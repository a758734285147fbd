package config

import analytics.Analytics
import android.content.Context
import android.content.SharedPreferences

/**
 * The payment SDK's settings (for instance "gp_currency", the currency of the store's prices).
 */
class AppConfig private constructor() {
    /**
     * Looked up again on every access, not cached. The file "pay_config" is private to the app.
     */
    val preferences: SharedPreferences
        get() = Analytics.getContext().getSharedPreferences("pay_config", Context.MODE_PRIVATE)

    /**
     * Null when the key has never been stored.
     */
    fun getString(key: String): String? = preferences.getString(key, null)

    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
