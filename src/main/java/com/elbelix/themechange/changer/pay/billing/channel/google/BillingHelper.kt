/*
 * Wraps a billing library client with connection state tracking, scheduled reconnects, purchase
 * signature checks, consumption and purchase queries. connect() moves STOP, ERROR or DISCONNECTED
 * to CONNECTING and starts the connection. clientStateListener then maps the setup result to a
 * state, and for ERROR or DISCONNECTED it posts reconnectTask on the main-thread handler after a
 * fixed delay, provided auto-reconnect is on, no reconnect is running and retryLimit is positive.
 * Listener objects for purchases, consumption, SKU details and history are built with this helper,
 * and the nullable callback fields are the places results can be delivered.
 */
package com.elbelix.themechange.changer.pay.billing.channel.google

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import consume.ConsumeListener
import app.billing.callback.LoadCallback
import app.billing.callback.PurchaseCallback
import app.billing.callback.PurchaseHistoryCallback
import app.billing.callback.SkuDetailsCallback
import app.billing.callback.StringCallback
import purchase.PurchaseUpdateHandler
import app.billing.result.Callback
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class BillingHelper(
    context: Context,
    private val base64PublicKey: String
) {
    /**
     * CONNECTING and CONNECTED keep connect() from starting a second connection, and UNAVAILABLE
     * is never retried automatically.
     */
    enum class ServiceState {
        STOP,

        //连接中
        CONNECTING,

        //已连接
        CONNECTED,

        //未连接
        DISCONNECTED,

        //不可用
        UNAVAILABLE,

        ERROR
    }

    companion object ResponseCodes {
        /**
         * Gives a readable name for logs; an unknown code keeps its number, so 99 becomes "unknown
         * response 99".
         */
        fun toName(responseCode: Int): String {
            return when (responseCode) {
                BillingClient.BillingResponseCode.OK -> "Success"
                BillingClient.BillingResponseCode.USER_CANCELED -> "user_canceled"
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "service_unavailable"
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "billing_unavailable"
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "item_unavailable"
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "developer_error"
                BillingClient.BillingResponseCode.ERROR -> "error"
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "item_already_owned"
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "item_not_owned"
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "feature_not_supported"
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "service_disconnected"
                BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "service_timeout"
                else -> {
                    "unknown response $responseCode"
                }
            }
        }

        /**
         * Calling removeCallbacks before postDelayed leaves at most one pending reconnect, so
         * several disconnect events within the delay collapse into a single attempt after 3
         * seconds.
         */
        private fun scheduleReconnectIfNeeded(helper: BillingHelper) {
            if (helper.autoReconnect &&
                !helper.reconnecting.get() &&
                helper.retryLimit > 0
            ) {
                when (helper.serviceState) {
                    ServiceState.ERROR,
                    ServiceState.DISCONNECTED -> {
                        helper.handler.removeCallbacks(helper.reconnectTask)
                        helper.handler.postDelayed(
                            helper.reconnectTask,
                            TimeUnit.SECONDS.toMillis(helper.reconnectDelaySeconds.toLong())
                        )
                    }
                    else -> {
                    }
                }
            }
        }
    }

    //activity的调用方式重连次数少
    private val activityRetryLimit = 1
    /**
     * Retry limit for non-Activity contexts, restored after each successful setup.
     */
    private val defaultRetryLimit = 5
    /**
     * TimeUnit turns this 3 into a 3000 ms delay before each scheduled reconnect.
     */
    private val reconnectDelaySeconds = 3
    @JvmField
    var billingClient: BillingClient?
    private var autoReconnect = true
    private var isActivity: Boolean
    var retryLimit: Int
    /**
     * Starts at STOP so the first connect() goes ahead.
     */
    var serviceState = ServiceState.STOP
    /**
     * Bound to the main looper, so reconnect attempts run on the main thread whichever thread
     * reported the disconnect.
     */
    val handler = Handler(Looper.getMainLooper())
    val reconnecting = AtomicBoolean(false)
    var stateCallback: LoadCallback? = null
    var consumeCallback: StringCallback? = null
    var purchaseCallback: PurchaseCallback? = null
    var skuCallback: SkuDetailsCallback? = null
    var historyCallback: PurchaseHistoryCallback? = null
    val consumeListener = ConsumeListener(this)
    val clientStateListener = object : BillingClientStateListener {
        // A disconnect finishes any waiting load callback with no result, then schedules a
        // reconnect.
        override fun onBillingServiceDisconnected() {
            stateCallback?.finish()
            serviceState = ServiceState.DISCONNECTED
            scheduleReconnectIfNeeded(this@BillingHelper)
        }

        // The result reaches stateCallback before the state changes, so a callback that reads
        // serviceState still sees CONNECTING. A successful setup resets retryLimit to the value
        // for the caller type.
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            val response = Callback<Void>(billingResult.responseCode)
            stateCallback?.deliver(response)
            when (response.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    serviceState = ServiceState.CONNECTED
                    retryLimit =
                        if (isActivity) activityRetryLimit else defaultRetryLimit
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                    serviceState = ServiceState.DISCONNECTED
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->
                    serviceState = ServiceState.UNAVAILABLE
                else ->
                    serviceState = ServiceState.ERROR
            }
            scheduleReconnectIfNeeded(this@BillingHelper)
        }
    }
    private val reconnectTask = androidx.core.widget.ReconnectTask(this)
    private val purchasesUpdatedListener = PurchaseUpdateHandler(this)
    val skuDetailsResponseListener = SkuDetailsResultListener(this)
    val historyListener = androidx.activity.result.PurchaseHistoryListener(this)

    /**
     * An Activity caller gets a retry limit of 1 and any other context gets 5. The client is built
     * from the application context.
     */
    init {
        if (context is Activity) {
            isActivity = true
            retryLimit = activityRetryLimit
        } else {
            isActivity = false
            retryLimit = defaultRetryLimit
        }
        billingClient = BillingClient
            .newBuilder(context.applicationContext)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()
    }

    /**
     * Starts a connection only from STOP, ERROR or DISCONNECTED; in CONNECTING, CONNECTED or
     * UNAVAILABLE the call does nothing, so repeated calls while connecting are ignored.
     */
    fun connect() {
        when (serviceState) {
            ServiceState.STOP,
            ServiceState.ERROR,
            ServiceState.DISCONNECTED -> {
                serviceState = ServiceState.CONNECTING
                billingClient!!.startConnection(clientStateListener)
            }
            else -> {
            }
        }

    }

    /**
     * Returns verified purchases keyed by their first SKU. Unverified purchases and those with no
     * SKUs are dropped, and a later purchase with the same first SKU replaces an earlier one. A
     * null or empty list gives an empty map.
     */
    fun verifyPurchases(purchases: List<Purchase>?): Map<String, Purchase> {
        val verifiedPurchases = HashMap<String, Purchase>()
        fun verify(purchase: Purchase): Boolean {
            val base64Key = base64PublicKey
            val signedData = purchase.originalJson
            val signature = purchase.signature
            // An empty signed payload, key or signature counts as not verified.
            if (TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(base64Key)
                || TextUtils.isEmpty(signature)
            ) {
                return false
            }
            // A key that fails to decode or parse throws out of verifyPurchases instead of
            // returning false, whereas a malformed signature only returns false.
            val key = try {
                val decodedKey = Base64.decode(base64Key, Base64.DEFAULT)
                KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                throw IllegalArgumentException(e)
            }
            val signatureBytes = try {
                Base64.decode(signature, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                return false
            }
            // Checks SHA1withRSA over the UTF-8 bytes of the purchase JSON; an algorithm, key or
            // signature exception falls through to false.
            try {
                val algorithm = "SHA1withRSA"
                val sig = Signature.getInstance(algorithm)
                sig.initVerify(key)
                sig.update(signedData.toByteArray(Charsets.UTF_8))
                if (sig.verify(signatureBytes)) {
                    return true
                }
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: InvalidKeyException) {
            } catch (e: SignatureException) {
            }
            return false
        }

        if (purchases.isNullOrEmpty()) {
            return verifiedPurchases
        }
        for (purchase in purchases) {
            if (verify(purchase) && purchase.skus.size > 0) {
                //subscription maybe has several sku
                verifiedPurchases[purchase.skus[0]] = purchase
            }
        }
        return verifiedPurchases
    }

    @Throws(
        IllegalArgumentException::class
    )
    fun requireActivity(context: Context, msg: String) {
        if (context !is Activity) {
            throw IllegalArgumentException(msg)
        }
    }

    /**
     * A null purchase throws at once; otherwise the consume result arrives asynchronously at
     * consumeListener.
     */
    fun consume(purchase: Purchase?) {
        if (purchase == null) {
            throw IllegalArgumentException("purchase is null, cannot consume.")
        }
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient!!.consumeAsync(consumeParams, consumeListener)
    }

    fun isReady(): Boolean {
        return billingClient!!.isReady
    }

    /**
     * Only a non-OK code reaches purchaseCallback, as a result with no purchase data.
     */
    fun notifyError(code: Int) {
        if (code != BillingClient.BillingResponseCode.OK) {
            purchaseCallback?.deliver(
                Callback(
                    null,
                    code
                )
            )
        }
    }

    /**
     * A null type is answered at once with an ERROR result and an empty list. An
     * IllegalStateException from the client is only printed, and in that case the listener is not
     * called.
     */
    fun queryPurchases(skuTypeSafe: String?, listener: PurchasesResponseListener) {
        if (skuTypeSafe == null) {
            listener.onQueryPurchasesResponse(
                BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                    .build(),
                ArrayList()
            )
        } else {
            try {
                billingClient!!.queryPurchasesAsync(skuTypeSafe, listener)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }
}
