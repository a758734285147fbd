package com.elbelix.themechange.changer.pay.billing.repository

import android.os.SystemClock
import app.model.Group
import app.model.LabeledValue
import callback.ChannelCallback
import com.elbelix.themechange.changer.pay.api.OrderRequest
import com.elbelix.themechange.changer.pay.api.PaymentRequest
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.PaymentCalls
import rxhelper.RxHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The payment channels the payment server offers for the store's currency (payment/channels, a
 * Group of the channels as Articles): the last good answer, the currency it was asked for and when
 * it came, handed to the registered pages.
 */
class PaymentChannelRepository private constructor() {
    @JvmField
    var fastSkus: Array<LabeledValue>? = null

    /** When the held answer came (elapsed real time); 0 makes it stale. */
    @JvmField
    var lastUpdateTime = 0L

    /** The currency the held answer was asked for. */
    @JvmField
    var channelCurrency: String? = null

    @JvmField
    var channelResponse: Group? = null

    /** The pages told each channel list. */
    @JvmField
    val listeners: MutableList<ChannelCallback> = CopyOnWriteArrayList()

    /**
     * The fetch in flight; at most one runs at a time.
     */
    private var request: Disposable? = null

    /** Asks the server for the channels of the currency; the answer (or the held one) goes to the pages and the callback. */
    fun fetchChannels(currency: String?, callback: ChannelCallback?) {
        // The previous fetch is disposed, so an older answer, possibly for another currency,
        // cannot land after this one.
        request?.dispose()
        // Kind 3 is answered with a Group. A null currency is left out of the request by put.
        request = RxHelper.subscribe(PaymentCalls.observe("payment/channels", OrderRequest(PaymentRequest().put("currency", currency), 3)),
            PayResponseConsumer(this, currency, callback), VerifyFailureConsumer(this, callback, 0))
    }

    fun dispatchChannels(group: Group?) {
        // The copy-on-write list lets pages unregister during dispatch without a concurrent
        // modification error.
        for (listener in listeners) {
            listener.onChannelsLoaded(group)
        }
    }

    companion object {
        /** How long an answer stays fresh. */
        private const val MAX_AGE = 30 * 60 * 1000L

        private val shared by lazy { PaymentChannelRepository() }

        @JvmStatic
        fun getInstance() = shared

        /** The channels of the currency: the held answer while it is fresh and for that currency, else the server's. */
        @JvmStatic
        fun refreshChannels(repository: PaymentChannelRepository, currency: String?) {
            val held = repository.channelResponse
            // The held answer is reused only when it exists, is for the same currency (null
            // matches null), has a time set and is under 30 minutes old. A fetch without a
            // callback reaches only the registered pages.
            if (held != null && repository.channelCurrency == currency && repository.lastUpdateTime != 0L
                && SystemClock.elapsedRealtime() - repository.lastUpdateTime < MAX_AGE) {
                repository.dispatchChannels(held)
            } else {
                repository.fetchChannels(currency, null)
            }
        }
    }
}
