package analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import app.model.Account2
import app.model.ItemList
import com.elbelix.themechange.changer.pay.billing.repository.StaticConsumer
import com.elbelix.themechange.changer.pay.usercenter.UserCenter
import payconfig.IConfig
import payconfig.IConfigReport
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The payment SDK's hub, set up by CoinSdkInitializer: the app's callbacks ([config]), the event
 * tracker ([report]), the app context, the parameters every payment event carries, and the
 * account and payment results the payment classes report.
 */
object Analytics {
    @JvmField
    var config: IConfig? = null

    @JvmField
    var report: IConfigReport? = null

    @JvmField
    var context: Application? = null

    /**
     * Lets Java callers use Analytics.instance as well as Analytics.INSTANCE; both are this
     * object.
     */
    @JvmField
    val instance: Analytics = this

    /** Parameters added to every payment event. */
    @JvmField
    val commonParams: MutableMap<String, String?> = Collections.synchronizedMap(HashMap())

    /** Told of every payment event the tracker logs. */
    @JvmField
    val listeners: MutableList<Listener> = CopyOnWriteArrayList()

    interface Listener {
        fun onEvent(eventName: String?, `object`: Map<String?, Any?>?)
    }

    /** Passes account and restore news on to the app's callbacks. */
    class Observer {
        fun onUserInfoChanged(info: ItemList) {
            // Without the app's callbacks the change is dropped.
            config?.refreshCoin(info)
        }

        fun onRestore() {
            getTracker().logEvent("event_payment_restore")
        }
    }

    private val observer = Observer()

    fun getConfig(): IConfig? = config

    fun getObserver(): Observer = observer

    /**
     * Throws NullPointerException until the tracker is set; the two getters below share this.
     */
    fun getTracker(): IConfigReport = report!!

    fun tracker(): IConfigReport = getTracker()

    fun getClient(): IConfigReport = getTracker()

    /**
     * These three throw NullPointerException until the app context is set.
     */
    fun getContext(): Context = context!!

    fun app(): Application = context!!

    fun appContext(): Context = context!!

    /** The account a verified payment left: stored as the user's and told to the app. */
    fun updateAccount(account: Account2) {
        // With no stored user info a fresh ItemList is used, so the account is always saved.
        val info = UserCenter.userInfo ?: ItemList()
        info.detail = account
        StaticConsumer.SAVE_USER_INFO.accept(info)
    }

    /** Logs a payment result bundle (its text values) as one event. */
    fun logBundle(bundle: Bundle?) {
        getTracker().logEvent("event_payment_result", PaymentEvents.bundleValues(bundle))
    }

    /** A web or app payment ended: it is logged, and a successful one refreshes the coins. */
    fun onPaymentResult(bundle: Bundle?) {
        logBundle(bundle)
        // Only the exact text "success" counts; a null bundle or any other result is only logged.
        if (bundle?.getString("extra_result") == "success") {
            onPaymentSuccess()
        }
    }

    fun postResult(bundle: Bundle?) = onPaymentResult(bundle)

    fun onPaymentSuccess() {
        UserCenter.instance.refreshCoins()
    }
}
