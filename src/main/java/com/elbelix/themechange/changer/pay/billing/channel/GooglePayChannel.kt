/*
 * Connects the app's payment layer to Google Play Billing. initChannel builds a BillingHelper and
 * gives it the listeners defined here, and loadSkuData opens the connection and loads the sku
 * catalog from cache and from the server into the repository. After a successful setup, store
 * details are queried per sku type and merged into SkuItem maps keyed by placement, and owned
 * purchases are queried and sent one by one for verification. The purchases map is shared state:
 * handlePurchases fills it, consumeListener prunes it, and onSkuDataLoaded reads it to build the
 * per-placement lists it posts to pageCallback on the main thread.
 */
package com.elbelix.themechange.changer.pay.billing.channel

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.BaseBundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import analytics.PaymentEvents
import com.elbelix.themechange.changer.pay.api.OrderRequest as ApiRequestCall
import app.billing.callback.LoadCallback
import app.billing.callback.PurchaseCallback as PurchaseCallbackType
import app.billing.callback.SkuDetailsCallback
import app.billing.callback.StringCallback
import app.billing.result.Callback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher
import com.elbelix.themechange.changer.pay.billing.channel.GooglePurchaseQueryListener as InAppPurchaseQueryListener
import com.elbelix.themechange.changer.pay.billing.channel.GooglePurchaseRestoreListener as SubsPurchaseQueryListener
import com.elbelix.themechange.changer.pay.api.PaymentRequest
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingSkuDetailsFallbackListener as InAppSkuDetailsListener
import com.elbelix.themechange.changer.pay.billing.channel.google.PaymentResultCallback
import com.elbelix.themechange.changer.pay.billing.channel.google.PurchaseVerifier
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingSkuDetailsListener as SubsSkuDetailsListener
import com.elbelix.themechange.changer.pay.billing.channel.google.iab.model.SkuType
import com.elbelix.themechange.changer.pay.billing.model.SkuItem
import com.elbelix.themechange.changer.pay.billing.model.SkuPlacement
import com.elbelix.themechange.changer.pay.billing.repository.CacheResultConsumer
import com.elbelix.themechange.changer.pay.billing.repository.StaticConsumer as CurrencyErrorConsumer
import com.elbelix.themechange.changer.pay.billing.repository.RestorePaymentTask as CurrencyUpdateAction
import com.elbelix.themechange.changer.pay.billing.repository.SkuCallback as SkuDataListener
import com.elbelix.themechange.changer.pay.billing.repository.VerifyResultConsumer as SkuInfoResultConsumer
import com.elbelix.themechange.changer.pay.billing.repository.SkuRepository
import com.themechange.magic.widget.R
import databinding.PayDialogLearnMoreBinding
import handler.VerifyResultHandler
import io.reactivex.disposables.Disposable
import io.reactivex.internal.observers.CallbackCompletableObserver
import io.reactivex.internal.operators.completable.CompletableCreate
import io.reactivex.internal.operators.completable.CompletableObserveOn
import io.reactivex.internal.operators.completable.CompletableSubscribeOn
import io.reactivex.internal.operators.observable.ObservableJust
import json.JsonHelper
import listener.PurchaseResultListener
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import outline.RoundOutlineProvider
import paycache.SkuCache
import paycallback.PageCallback
import listener.PayCallback
import listener.ProxyCallback
import paymodel.IabSku
import paymodel.PayError
import paypage.PaymentCallbackHolder
import config.AppConfig as PayPreferences
import analytics.Analytics as Pay
import rxhelper.RxHelper
import skucache.CacheReadFunction
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Objects

/**
 * Google 渠道
 */
class GooglePayChannel(
    context: Context?,
    proxyCallback: ProxyCallback,
    val pageCallback: PageCallback?,
    val setupCallback: PaymentResultCallback
) : PaymentChannel(context!!, proxyCallback),
    SkuDataListener {
    /**
     * Null until initChannel runs; the billing paths below check it for null (and most also for
     * isReady) before calling into it, so calls made earlier do nothing or show the not-ready
     * dialog.
     */
    @JvmField
    var billingHelper: BillingHelper? = null

    /**
     * Built with this channel as its SkuDataListener, so repository results come back into
     * onSkuDataLoaded and onComplete below.
     */
    @JvmField
    val repository: SkuRepository = SkuRepository(this)

    /**
     * 查询到的Purchase信息 以商品id为key
     */
    val purchases: HashMap<String, Purchase?> = HashMap()

    /**
     * 销毁回收
     */
    val disposables: HashSet<Disposable> = HashSet()

    /**
     * Created in initChannel on the main looper and set to null in release; onSkuDataLoaded posts
     * through it, so outside that window the page is not notified.
     */
    var mainHandler: Handler? = null

    /**
     * Receives the billing setup result: it logs it, starts the sku detail and purchase queries
     * only on success, and tells setupCallback in both cases.
     */
    val setupListener: LoadCallback = object : LoadCallback {
        override fun deliver(result: Callback<*>) {
            val source: String = getSource()
            val target: String = getTargetJid()
            val params: MutableMap<String, String?> = ArrayMap()
            params.putAll(Pay.commonParams)
            params["result"] = result.isSuccess().toString()
            params["response"] = result.responseCode.toString()
            params["source"] = source
            params["target_jid"] = target
            Pay.getTracker().logEvent("event_billing_setup", params)
            if (result.isSuccess()) {
                // querySkuDetails issues the store queries here; repository onComplete calls it
                // again once sku info arrives, and it returns early while billing is not ready, so
                // each query runs only once both sides are available.
                this@GooglePayChannel.querySkuDetails()
                // refresh is true here, while PurchaseCallback re-queries with false after
                // ITEM_ALREADY_OWNED; the flag is passed on to the listeners and to verification.
                queryPurchases(this@GooglePayChannel, true)
            }
            //回调上层，通知setup支付是否成功
            this@GooglePayChannel.setupCallback.notifyResult(result)
        }

        override fun finish() {
            val source: String = getSource()
            val params: MutableMap<String, String?> = ArrayMap()
            params.putAll(Pay.commonParams)
            params["source"] = source
            Pay.getTracker().logEvent("event_billing_disconnected")
        }
    }

    /**
     * Handed to the helper only when the channel's context is an Activity (see initChannel).
     */
    @JvmField
    val purchaseListener: PurchaseCallback = PurchaseCallback(proxyCallback, this)

    /**
     * On a successful consume, result.data is the consumed token, and every entry in purchases
     * holding that token is dropped. After that, onSkuDataLoaded no longer attaches it to its
     * item. The consume event is logged for failures as well.
     */
    val consumeListener: StringCallback = object : StringCallback {
        override fun deliver(result: Callback<String>) {
            if (result.isSuccess()) {
                val token: String? = result.data
                // Removal goes through the iterator because removing from the map inside a
                // for-each would throw ConcurrentModificationException.
                val it = purchases.entries.iterator()
                while (it.hasNext()) {
                    val value: Purchase? = it.next().value
                    if (value != null && TextUtils.equals(value.purchaseToken, token)) {
                        it.remove()
                    }
                }
            }
            PaymentEvents.logConsume(result, getSource(), getTargetJid(), getSourceType())
        }
    }

    /**
     * Merges store details into repository.skuItems. For each placement, only keys that appear
     * both in that placement's IabSku map and in the store reply are rebuilt as
     * SkuItem.fromIabSku(...).mergeStoreSku(details). Other keys keep whatever entry they already
     * had. For example, with skus a and b configured and details returned only for a, only a is
     * written.
     */
    val skuDetailsListener: SkuDetailsCallback = object : SkuDetailsCallback {
        override fun deliver(result: Callback<Map<String, SkuDetails>>) {
            val r = repository
            // A failed or empty reply skips the merge, but the listener callback and the cache
            // write at the end still run with the current items.
            val details: Map<String, SkuDetails>? = if (result.isSuccess()) result.data else null
            if (details != null && !details.isEmpty()) {
                val placementSkus = r.getPlacementSkus()
                for (placement: SkuPlacement in placementSkus.keys) {
                    val types: Map<String, IabSku>? = placementSkus[placement]
                    if (types == null || types.isEmpty()) {
                        continue
                    }

                    for (key in types.keys) {
                        if (details[key] == null) {
                            continue
                        }

                        // Reuses the placement's existing map or starts a new one; it is put back
                        // on every key so a newly created map gets stored.
                        var map: MutableMap<String, SkuItem>? =
                            r.skuItems[placement.value] as MutableMap<String, SkuItem>?
                        if (map == null) {
                            map = HashMap()
                        }
                        map[key] = SkuItem.fromIabSku(types[key]!!).mergeStoreSku(details[key])
                        r.skuItems[placement.value] = map
                    }
                }
                // Only the first entry in the reply's iteration order decides the currency. A
                // different non-empty code is saved under "gp_currency" with a synchronous commit
                // before the update is scheduled.
                val first: SkuDetails? = details.entries.iterator().next().value
                if (first != null && !TextUtils.isEmpty(first.priceCurrencyCode)
                    && !TextUtils.equals(
                        PayPreferences.getInstance().getString("gp_currency"),
                        first.priceCurrencyCode
                    )
                ) {
                    val payPreferences = PayPreferences.getInstance()
                    val priceCurrencyCode = first.priceCurrencyCode
                    payPreferences.preferences.edit().putString("gp_currency", priceCurrencyCode).commit()
                    // 币种变化后在后台线程执行，结果回到主线程
                    val create = CompletableCreate { it.onComplete() }
                    val onComplete = CurrencyUpdateAction.INSTANCE
                    val onError = CurrencyErrorConsumer.PRINT_ERROR
                    val ioScheduler = Schedulers.io()
                    Objects.requireNonNull(ioScheduler, "scheduler is null")
                    val subscribeOn = CompletableSubscribeOn(create, ioScheduler)
                    val mainScheduler = MainThreadSchedulers.mainThread()
                    CompletableObserveOn(subscribeOn, mainScheduler).subscribe(CallbackCompletableObserver(onError, onComplete))
                }
            }
            // Runs on every delivery, success or not; the cache receives the whole skuItems map
            // serialized to JSON and encoded as UTF-8 bytes.
            val listener = r.listener
            listener?.onSkuDataLoaded(r.skuItems)
            SkuCache.getInstance().write(JsonHelper.toJSON(r.skuItems).toString().toByteArray(Charset.forName("UTF-8")))
        }
    }

    /**
     * The copy is a GooglePayProxyChannel that wraps this channel with the same context and
     * proxyCallback.
     */
    override fun copy(): PaymentChannel = GooglePayProxyChannel(context, proxyCallback, this)

    override fun getChannelName(): String = "GOOGLEPAY"

    override fun isProxyChannel(): Boolean = false

    /**
     * Must run before loadSkuData and purchase. The purchase and consume listeners are attached
     * only for an Activity context, so with any other context the helper has no callback for
     * purchase results or consumes.
     */
    override fun initChannel() {
        mainHandler = Handler(Looper.getMainLooper())
        //billing
        val helper = BillingHelper(context, Pay.getContext()
            .getString(R.string.billing_public_key))
        billingHelper = helper
        helper.setupListener = setupListener
        if (context is Activity) {
            helper.purchaseListener = purchaseListener
            helper.consumeCallback = consumeListener
        }
        helper.skuDetailsListener = skuDetailsListener
    }

    /**
     * 加载Sku数据
     */
    override fun querySkuDetails() {
        // Does nothing until the helper exists and is ready. For each SkuType, it collects the
        // repository skus whose type string matches and sends one querySkuDetailsAsync per type
        // that has at least one sku. For example, two INAPP skus and one SUBS sku give two
        // queries, and a type with no skus gives none.
        val helper = billingHelper
        if (helper == null || !helper.isReady()) {
            return
        }
        for (type: SkuType in SkuType.values()) {
            val iabSkus: Map<String, IabSku> = repository.getIabSkus()
            val skus = ArrayList<String>()
            if (!iabSkus.isEmpty()) {
                for (iabSku in iabSkus.values) {
                    if (TextUtils.equals(iabSku.type, type.toString())) {
                        skus.add(iabSku.sku)
                    }
                }
            }
            if (skus.isNotEmpty()) {
                val currentHelper = billingHelper
                if (currentHelper != null) {
                    val skuType: String? = type.toString()
                    // A successful send reaches `continue`, so the manual callback below is
                    // skipped. If building the params throws IllegalArgumentException, or the type
                    // string is null, an ERROR BillingResult is delivered to the same
                    // skuDetailsResponseListener with a null list, and the failure takes the same
                    // route as a store reply.
                    val result: BillingResult = if (skuType != null) {
                        try {
                            val params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skus).build()
                            currentHelper.biClient?.querySkuDetailsAsync(params, currentHelper.skuDetailsResponseListener)
                            continue
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                            val builder = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            builder.setDebugMessage(e.message!!).build()
                        }
                    } else {
                        BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Param is null").build()
                    }
                    currentHelper.skuDetailsResponseListener.onSkuDetailsResponse(result, null)
                }
            }
        }
    }

    /**
     * 购买操作
     */
    override fun purchase(context: Context?, skuItem: SkuItem, payCallback: PayCallback?) {
        // Invalid items go straight to fail. Valid ones log a click event that records whether
        // billing was ready at that moment.
        if (isValid(skuItem)) {
            val ready: Boolean = if (billingHelper != null) billingHelper!!.isReady() else false
            val source: String = getSource()
            val root: String = getRoot()
            val target: String = getTargetJid()
            val sourceType: String = getSourceType()
            val params: MutableMap<String, String?> = ArrayMap()
            params.putAll(Pay.commonParams)
            params["type"] = skuItem.type.toString()
            params["sku"] = skuItem.productId
            params["name"] = skuItem.title
            params["source"] = source
            params["is_ready"] = ready.toString()
            params["root"] = root
            params["target_jid"] = target
            params["source_type"] = sourceType
            Pay.getTracker().logEvent("event_billing_click", params)
            // When billing is not ready, a non-cancelable learn-more dialog is shown if the
            // activity is still alive, payCallback is dismissed, and no purchase starts. The
            // context is cast to Activity here.
            if (billingHelper == null || !billingHelper!!.isReady()) {
                //init error
                val activity: Activity = context as Activity
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    val binding: ViewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                        R.layout.pay_dialog_learn_more, null, false)
                    val outlineBinding: PayDialogLearnMoreBinding = binding as PayDialogLearnMoreBinding
                    val dialog: Dialog = AlertDialog.Builder(context)
                        .setView(outlineBinding.getRoot())
                        .create()
                    // The corner radius is 14 dp rounded to pixels: at density 3.0 it is 3 × 14 +
                    // 0.5 = 42.5, truncated to 42 px.
                    outlineBinding.content.getRoot()
                        .setOutlineProvider(RoundOutlineProvider(
                            (Resources.getSystem().getDisplayMetrics().density * 14.0f + 0.5f).toInt()))
                    outlineBinding.content.getRoot().setClipToOutline(true)
                    val window: Window? = dialog.getWindow()
                    window?.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.setCancelable(false)
                    dialog.show()
                    val cl = DialogActionClickDispatcher(dialog, 4)
                    outlineBinding.content.btnConfirm.setOnClickListener(cl)
                }
                payCallback?.dismiss()
                return
            }
            // Nothing can be bought when there is neither a product id nor cached store details.
            if (TextUtils.isEmpty(skuItem.productId) && skuItem.skuDetail == null) {
                //empty sku
                payCallback?.dismiss()
                return
            }
            //start purchase
            showLoading()
            // Without cached store details, the single product is queried first and its listener
            // is left to continue the purchase. With details, the billing flow is launched
            // directly and the immediate response code goes to helper.handleResponseCode. The
            // final result arrives later through purchaseListener.
            if (skuItem.type == SkuType.INAPP) {
                val helper = billingHelper
                if (helper != null) {
                    helper.checkContext(context, "invalid context to purchase sku.")
                    if (helper.biClient != null) {
                        if (skuItem.skuDetail == null) {
                            val productId = skuItem.productId
                            if (productId != null) {
                                val skus = ArrayList<String>()
                                skus.add(productId)
                                val skuParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                                    .setSkusList(skus).build()
                                helper.biClient!!.querySkuDetailsAsync(skuParams,
                                    InAppSkuDetailsListener(productId, helper, context))
                            }
                        } else {
                            val skuDetail = skuItem.skuDetail
                            if (skuDetail != null) {
                                val flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetail).build()
                                val result = helper.biClient!!.launchBillingFlow(context as Activity, flowParams)
                                helper.handleResponseCode(result.responseCode)
                            }
                        }
                    }
                }
            } else if (skuItem.type == SkuType.SUBS) {
                val helper = billingHelper
                if (helper != null) {
                    helper.checkContext(context, "invalid context to subscribe sku.")
                    if (helper.biClient != null) {
                        if (skuItem.skuDetail == null) {
                            val productId = skuItem.productId
                            if (productId != null) {
                                val skus = ArrayList<String>()
                                skus.add(productId)
                                val skuParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS)
                                    .setSkusList(skus).build()
                                helper.biClient!!.querySkuDetailsAsync(skuParams,
                                    SubsSkuDetailsListener(helper, context))
                            }
                        } else {
                            val skuDetail = skuItem.skuDetail
                            if (skuDetail != null) {
                                val flowParamsBuilder = BillingFlowParams.newBuilder()
                                flowParamsBuilder.setSkuDetails(skuDetail)
                                val result = helper.biClient!!.launchBillingFlow(context as Activity, flowParamsBuilder.build())
                                helper.handleResponseCode(result.responseCode)
                            }
                        }
                    }
                }
            }
            // payCallback is dismissed once the flow or query has been started, whatever its
            // outcome; a type that is neither INAPP nor SUBS reaches here with loading still
            // shown.
            payCallback?.dismiss()
        } else {
            fail(skuItem, "invalid skuItem")
        }
    }

    /**
     * Each cleanup block catches its own exceptions, so a failure in one does not stop the later
     * ones. The helper's pending handler messages are removed and its listeners set to null, so
     * billing replies that arrive later reach none of this channel's callbacks.
     */
    override fun release() {
        super.release()
        try {
            mainHandler?.removeCallbacksAndMessages(null)
            mainHandler = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // release billing
        try {
            val helper = billingHelper
            if (helper != null) {
                // reconnecting is set to true before endConnection is called, and the state is set
                // to STOP afterwards.
                helper.reconnecting.set(true)
                helper.handler.removeCallbacksAndMessages(null)
                try {
                    helper.biClient?.endConnection()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                helper.serviceState = BillingHelper.ServiceState.STOP
                helper.setupListener = null
                helper.purchaseListener = null
                helper.consumeCallback = null
                helper.skuDetailsListener = null
                helper.queryListener = null
            }
        } catch (e: Exception) {
        }

        // Cancels the repository's subscriptions and empties its sku items, then cancels the
        // verification subscriptions that handlePurchases kept. The disposable sets themselves are
        // not cleared.
        val repository = repository
        if (repository.disposables != null && repository.disposables.isNotEmpty()) {
            for (disposable: Disposable in repository.disposables) {
                try {
                    if (!disposable.isDisposed) {
                        disposable.dispose()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        repository.skuItems.clear()
        if (disposables.isNotEmpty()) {
            for (disposable: Disposable in disposables) {
                try {
                    if (!disposable.isDisposed) {
                        disposable.dispose()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Starts the billing connection (nothing happens if initChannel has not run), then reads the
     * cached sku info under "cache_key_bsi" through CacheReadFunction into CacheResultConsumer,
     * ignoring errors. The subscription is kept in the repository's disposables.
     */
    override fun loadSkuData() {
        billingHelper?.startConnection()
        val repository = repository
        val repositoryDisposables = repository.disposables
        val cacheKeySource = ObservableJust("cache_key_bsi")
        val cacheReader = CacheReadFunction(repository)
        repositoryDisposables.add(RxHelper.subscribe(
            io.reactivex.internal.operators.observable.ObservableMap(cacheKeySource, cacheReader),
            CacheResultConsumer(repository), ErrorTraceConsumer.ignoreInstance))
        // The server request for "payment/skuInfo" is made only when the repository has no
        // placement skus at this point. Its subscription is not kept, so release does not cancel
        // it.
        if (repository.getPlacementSkus().isEmpty()) {
            val request = PaymentRequest()
            RxHelper.subscribe(kotlinx.coroutines.PaymentCalls.observe("payment/skuInfo", ApiRequestCall(request, 4)),
                SkuInfoResultConsumer(repository, 0), ErrorTraceConsumer.ignoreInstance)
        }
    }

    /**
     * 处理查询到的购买记录并逐条校验
     */
    fun handlePurchases(purchaseMap: Map<String, Purchase?>?, refresh: Boolean) {
        // A null or empty map only dismisses loading. Otherwise the purchases are merged into the
        // shared map, and the items are published again when they are already loaded so the page
        // sees ownership at once. Each purchase whose first sku is a known IabSku is then sent for
        // verification; any other purchase is skipped.
        if (purchaseMap != null && !purchaseMap.isEmpty()) {
            val iabSkus: Map<String, IabSku> = repository.getIabSkus()
            // 待校验的订单数
            val pendingCount = intArrayOf(0)
            if (!purchaseMap.isEmpty()) {
                purchases.putAll(purchaseMap)
                if (!repository.skuItems.isEmpty()) {
                    onSkuDataLoaded(repository.skuItems)
                }
            }
            for (purchase in purchaseMap.values) {
                if (purchase != null && !purchase.skus.isEmpty()) {
                    val iabSku: IabSku = iabSkus[purchase.skus[0]] ?: continue
                    val skuItem by lazy { SkuItem.fromIabSku(iabSku) }
                    val params = HashMap<String, String?>()
                    // Every string value from extras is copied first, and then source and
                    // source_type are written. An extras key named "source" is therefore
                    // overwritten by getSource().
                    val bundle: BaseBundle? = extras
                    val extraParams = HashMap<String, String?>()
                    if (bundle != null) {
                        for (key in bundle.keySet()) {
                            extraParams[key] = bundle.getString(key)
                        }
                    }
                    params.putAll(extraParams)
                    params["source"] = getSource()
                    params["source_type"] = getSourceType()
                    // Incremented before the request is sent. If it stays 0 because no purchase
                    // matched a known sku, loading is dismissed right away below.
                    pendingCount[0]++
                    val disposable: Disposable? = PurchaseVerifier.verify(purchase.skus[0],
                        purchase.purchaseToken, iabSku.type, getSourceType(), extras?.getString("sid"),
                        PurchaseVerifyCallback(iabSku, this, purchase, params, pendingCount, refresh))
                    // Kept so that release can cancel verifications that are still pending.
                    if (disposable != null) {
                        disposables.add(disposable)
                    }
                }
            }
            if (pendingCount[0] == 0) {
                dismissLoading()
            }
            return
        }
        dismissLoading()
    }

    /**
     * sku数据加载后回调上层
     */
    override fun onSkuDataLoaded(data: Map<Int, Map<String, SkuItem>>) {
        // For each placement, an item is kept if it is active or if purchases has an entry for its
        // product id. The matching purchase (or null) is written onto the item, and the list is
        // sorted by ascending priority. A placement with no kept items still gets an empty list.
        val iap_map = HashMap<Int, ArrayList<SkuItem>>()
        for (placement: Int in data.keys) {
            val iap: ArrayList<SkuItem> = ArrayList<SkuItem>()
            val sku_map = data[placement]
            if (sku_map != null) {
                for (sku: SkuItem in sku_map.values) {
                    if (sku.isActive || purchases[sku.productId] != null) {
                        // This sets purchase on the SkuItem objects held in repository.skuItems
                        // themselves, so the last call decides what every holder of those items
                        // sees.
                        sku.purchase = purchases[sku.productId]
                        iap.add(sku)
                        JsonHelper.toJSONString(sku)
                    }
                }
            }
            if (iap.isNotEmpty()) {
                Collections.sort(iap, PriorityComparator())
            }
            iap_map[placement] = iap
        }
        // The page is notified on the main thread; with mainHandler null, before initChannel or
        // after release, nothing is delivered.
        mainHandler?.post(Runnable {
            pageCallback?.onSkuItemsLoaded(iap_map)
        })
    }

    /**
     * The sku info has been applied: with its skus known, the store details can be queried now (this
     * does nothing until billing is ready).
     */
    override fun onComplete() {
        querySkuDetails()
    }

    companion object {
        const val DEFAULT_STATE = 0

        @JvmStatic
        fun queryPurchases(channel: GooglePayChannel, refresh: Boolean) {
            val helper = channel.billingHelper
            if (helper != null) {
                helper.queryPurchases(SkuType.INAPP.toString(), InAppPurchaseQueryListener(channel, helper, refresh))
                helper.queryPurchases(SkuType.SUBS.toString(), SubsPurchaseQueryListener(channel, helper, refresh))
            }
        }
    }

    /**
     * Sorts in ascending priority by subtracting the two values, for example priorities 3, 1, 2
     * become 1, 2, 3. Both arguments are cast to SkuItem, so it is only meant for lists of
     * SkuItem.
     */
    class PriorityComparator : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            val skuItem1 = o1 as SkuItem
            val skuItem2 = o2 as SkuItem
            return skuItem1.priority - skuItem2.priority
        }
    }

    /**
     * Receives purchase results from the billing helper and logs each one. A success goes to
     * handlePurchases with refresh false. ITEM_ALREADY_OWNED triggers a new purchase query. Any
     * other code is reported to the page as a PayError, and loading is dismissed.
     */
    class PurchaseCallback constructor(
        callback: ProxyCallback,
        channel: GooglePayChannel
    ) : PurchaseCallbackType, PurchaseResultListener, VerifyResultHandler {
        private val callback: ProxyCallback = callback
        private val channel: GooglePayChannel = channel
        override fun deliver(result: Callback<Map<String, Purchase>>) {
            val skuItem: SkuItem? = callback.getCurrentSkuItem()
            var price = ""
            var currency: String? = ""
            if (skuItem != null) {
                // priceMicros is divided by one million, so 4990000 is logged as "4.99". When
                // there is no current item, price and currency are logged as empty strings.
                price = (skuItem.priceMicros.toDouble() / 1E06f).toString()
                currency = skuItem.currency
            }
            val source: String = channel.getSource()
            val root: String = channel.getRoot()
            val target: String = channel.getTargetJid()
            val sourceType: String = channel.getSourceType()
            val params: MutableMap<String, String?> = ArrayMap()
            params.putAll(Pay.commonParams)
            var purchase: Purchase? = null
            // Only the first purchase in the result is described in the event.
            if (result.data != null && result.data!!.size > 0) {
                purchase = result.data!!.entries.iterator().next().value
            }
            if (purchase != null) {
                if (purchase.skus.isNotEmpty()) {
                    params["sku"] = purchase.skus.get(0)
                }
                params["orderId"] = purchase.orderId
                params["token"] = purchase.purchaseToken
                params["purchase_time"] = purchase.purchaseTime.toString()
                params["auto_renewing"] = purchase.isAutoRenewing.toString()
            }
            params["result"] = result.isSuccess().toString()
            params["desc"] = BillingHelper.describeResponse(result.responseCode)
            params["source"] = source
            params["price"] = price
            params["currency"] = currency
            params["root"] = root
            params["target_jid"] = target
            params["source_type"] = sourceType
            Pay.getTracker().logEvent("event_billing_purchase", params)
            if (result.isSuccess()) {
                channel.handlePurchases(result.data, false)
            } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                queryPurchases(channel, false)
            } else {
                //add fail purchase type
                val info: PayError = PayError()
                val code = result.responseCode
                // Response code 1 (USER_CANCELED in BillingClient) is reported as 6; every other
                // code passes through unchanged.
                info.code = if (code == 1) 6 else code
                // The page callback must be a PaymentCallbackHolder for the failure to reach it;
                // without a page callback, only loading is dismissed.
                val pageCallback: PageCallback? = channel.pageCallback
                if (pageCallback != null) {
                    (pageCallback as PaymentCallbackHolder).onPurchaseFailed(info)
                }
                channel.dismissLoading()
            }
        }

        /**
         * The last verification of a batch has answered: the page gets the items again, with the
         * purchases the channel still holds.
         */
        override fun onResult(result: Any?) {
            channel.onSkuDataLoaded(channel.repository.skuItems)
        }
    }
}
