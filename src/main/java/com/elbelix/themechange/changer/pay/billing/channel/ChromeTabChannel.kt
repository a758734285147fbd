/*
 * Browser-based payment channel. purchase() optionally asks for confirmation, then requestOrder()
 * posts a create-order request and routes success and failure to separate callback objects. A
 * created order is opened in one of two ways: startBrowserPayment opens BrowserPaymentActivity,
 * reached directly or through the chooser dialog; launchChromeTab picks a Custom Tabs capable
 * package, caches it in ChromePackageCache, and otherwise falls back to a plain VIEW intent or a
 * fallback callback. Each ChromeTabSession holds one order's bundle and an application-wide
 * lifecycle checker, which requestOrder, the no-handler branch and release unregister so it does
 * not outlive its order.
 */
package com.elbelix.themechange.changer.pay.billing.channel

import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.collection.ArrayMap
import browser.ChromePackageCache
import listener.PayCallback
import listener.ProxyCallback
import chooser.ChooserDialogFragment
import com.google.gson.JsonArray
import com.themechange.magic.widget.R
import com.elbelix.themechange.changer.pay.api.OrderRequest
import com.elbelix.themechange.changer.pay.billing.model.SkuItem
import com.elbelix.themechange.changer.pay.billing.ui.intent.BrowserPaymentActivity
import app.model.SearchQuery
import kotlinx.coroutines.PaymentCalls
import payutil.PayHelper

class ChromeTabChannel(
    context: Context,
    proxy: ProxyCallback
) : PaymentChannel(context, proxy) {

    /**
     * Subscription of the current create-order request; requestOrder disposes the previous one
     * before replacing it and release disposes it, so at most one request per channel instance is
     * still observed.
     */
    private var disposable: io.reactivex.disposables.Disposable? = null
    /**
     * Session from the most recent launchChromeTab call; its lifecycle checker is registered on
     * the application, so it has to be unregistered when a new order starts or the channel is
     * released.
     */
    private var session: ChromeTabSession? = null
    override fun getChannelName(): String {
        return "BROWSER"
    }

    /**
     * Returns true once a payment path has started, either because pickPreferred yields a
     * non-empty selection and the browser page opens at once with autoSelected true, or because
     * the chooser dialog is shown. Returns false only when no fragment manager is set and context
     * is not an AppCompatActivity.
     */
    fun showChooserDialog(list: List<String>, item: SkuItem, order: SearchQuery): Boolean {
        val selection = pickPreferred(list)
        if (!TextUtils.isEmpty(selection)) {
            startBrowserPayment(selection, item, order, true)
            return true
        }
        // Borrows the activity's support fragment manager on first need and stores it on the
        // instance, so later calls and copies reuse it.
        if (fragmentManager == null) {
            val ctx = context
            if (ctx is AppCompatActivity) {
                fragmentManager = ctx.supportFragmentManager
            }
        }
        if (fragmentManager == null) {
            return false
        }
        // paymentChannel must be set before this call, since its title is read with a non-null
        // assertion.
        val dialog = ChooserDialogFragment.newInstance(
            ArrayList(list),
            this,
            item,
            paymentChannel!!.title,
            order
        )
        dialog.show(fragmentManager!!, ChooserDialogFragment::class.java.simpleName)
        analytics.PaymentEvents.logChooserShow(extras, item.productId)
        return true
    }

    /**
     * Hands the payment bundle, which includes the chosen selection, and the created order to
     * BrowserPaymentActivity as extras; the two key strings have to match what that activity
     * reads.
     */
    fun startBrowserPayment(selection: String?, item: SkuItem, order: SearchQuery, autoSelected: Boolean) {
        val bundle = buildBundle(item, selection)
        analytics.PaymentEvents.logPageLaunch(bundle, item.productId, "browser", autoSelected)
        val ctx = context
        val intent = Intent(ctx, BrowserPaymentActivity::class.java)
        intent.putExtra("extra_data", bundle)
        intent.putExtra("extra_create_order_resp", order)
        ctx.startActivity(intent)
    }

    /**
     * An invalid item fails at once with a message, and a valid one goes to requestOrder either
     * directly or after the user confirms. Cancelling the confirmation runs no code, so
     * payCallback hears nothing on that path.
     */
    override fun purchase(context: Context, item: SkuItem, payCallback: PayCallback?) {
        if (isValid(item)) {
            if (needsConfirmation()) {
                confirmThen(item, object : ConfirmCallback {
                    override fun onCancel() {

                    }

                    override fun onConfirm() {
                        requestOrder(context, item, payCallback)
                    }
                })
            } else {
                requestOrder(context, item, payCallback)
            }
        } else {
            fail(item, "invalid skuItem")
        }
    }

    /**
     * Starts a fresh order by first clearing the previous request, the old session's lifecycle
     * checker and any pending state, so a stale response or checker cannot act on the new order.
     * The bundle is built with a null selection.
     */
    fun requestOrder(context: Context, skuItem: SkuItem, payCallback: PayCallback?) {
        disposable?.dispose()
        session?.unregisterCallbacks()
        clearPending()
        val bundle = buildBundle(skuItem, null)
        val successCallback = PaymentOrderResultCallback(this, bundle, skuItem, 0)
        val failureCallback = OrderCreateFailureCallback(this, skuItem, bundle)
        val orderReq = OrderRequest(PayHelper.buildOrderParams(bundle), 0)
        val url = "payment/createOrder"
        // A successful response goes to PaymentOrderResultCallback and an error goes to
        // OrderCreateFailureCallback; keeping the returned disposable lets the next requestOrder
        // or release stop observing it.
        disposable = PayHelper.subscribe(
            PaymentCalls.observe(
                url,
                orderReq
            ), null, successCallback, failureCallback
        )
    }

    /**
     * The new channel shares context, proxy, payment channel and fragment manager, and gets the
     * extras entries copied into its own bundle. The disposable and session are not carried over,
     * so the copy starts with no request or session.
     */
    override fun copy(): PaymentChannel {
        val c = ChromeTabChannel(context, proxyCallback)
        c.setPaymentChannel(paymentChannel)
        c.extras.putAll(extras)
        c.fragmentManager = fragmentManager
        return c
    }

    override fun onStart() {

    }

    /**
     * Opens the order URL held in order.label. The browser package is resolved once and cached in
     * ChromePackageCache.defaultPackage. When no Custom Tabs package exists, the order opens in a
     * plain VIEW handler only if exactly one candidate remains; otherwise the caller's fallback
     * runs, or an error toast and a no-app event.
     */
    fun launchChromeTab(
        item: SkuItem,
        order: SearchQuery,
        callback: ChromeTabCallback?
    ) {
        val bundle = PayHelper.attachOrder(buildBundle(item, null), null, order)
        // The cast throws ClassCastException when context is not an Activity; the activity is used
        // to name the session, query packages and launch the tab.
        val connectedActivity = context as Activity
        val session = ChromeTabSession(connectedActivity, bundle)
        this.session = session
        // The checker is registered for the whole application and also stored on the session, so
        // unregisterCallbacks removes exactly this instance.
        Analytics.app()
            .registerActivityLifecycleCallbacks(OrderResumeChecker(session).also {
                session.lifecycleCallback = it
            })
        val intentBuilder =
            CustomTabsIntent.Builder()
                .setToolbarColor(Color.WHITE)
                .setCloseButtonIcon(
                    BitmapFactory.decodeResource(
                        Analytics.app().resources, R.drawable.left_icon
                    )
                )
        val intent = intentBuilder.build()
        val orderUri = Uri.parse(order.label)
        val productId = item.productId
        // A cached package skips the scan. A null value means either not resolved yet or resolved
        // to no capable package, and both cases rescan on every call.
        var chromePackage = ChromePackageCache.defaultPackage
        if (chromePackage == null) {
            val packageManager = connectedActivity.packageManager
            val visitUri = Uri.parse("http://www.example.com")
            val activityIntent = Intent(Intent.ACTION_VIEW, visitUri)

            // Get default VIEW intent handler
            var defaultViewHandlerPackageName: String? = null
            // resolveActivity with flags 0 gives the current default VIEW handler; its package is
            // chosen later only if it also supports Custom Tabs.
            val defaultViewHandlerInfo =
                packageManager.resolveActivity(activityIntent, 0)
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
            }

            // Get all apps that can handle VIEW intents.
            val resolvedActivityList =
                packageManager.queryIntentActivities(activityIntent, 0)
            // Resolved package names are written as a JSON array string; runCatching and the
            // per-item try keep a failure here from stopping the launch.
            val resolvedParams = ArrayMap<String, Any?>()
            resolvedParams.putAll(Analytics.commonParams)
            if (resolvedActivityList != null) {
                kotlin.runCatching {
                    val array = JsonArray()
                    resolvedActivityList.forEach {
                        try {
                            array.add(it.activityInfo.packageName)
                        } catch (e: Exception) {
                        }
                    }
                    resolvedParams["resolve_packages"] = array.toString()
                }
            }
            Analytics.tracker().logEvent("event_resolved_activity_list")
            val packagesSupportingCustomTabs: MutableList<String> =
                arrayListOf()
            // A VIEW handler counts as Custom Tabs capable only when the same package also
            // resolves the Custom Tabs service action.
            for (info in resolvedActivityList) {
                val serviceIntent = Intent()
                serviceIntent.action =
                    "android.support.customtabs.action.CustomTabsService"
                serviceIntent.setPackage(info.activityInfo.packageName)

                // Check if this package also resolves the Custom Tabs service.
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                }
            }

            // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
            // and service calls.
            val supportParams = ArrayMap<String, Any?>()
            supportParams.putAll(Analytics.commonParams)
            kotlin.runCatching {
                val array = JsonArray()
                packagesSupportingCustomTabs.forEach {
                    array.add(it)
                }
                supportParams["resolve_packages"] = array.toString()
            }
            Analytics.tracker().logEvent("event_packages_supporting_customtabs")
            // Selection order is: a single capable package wins outright; next comes the default
            // handler if it is capable and not a specialized handler; last comes a fixed list of
            // browser packages in priority order. Example: capable [A, B] with a non-specialized
            // default B gives B. If nothing matches, the cache stays null.
            if (packagesSupportingCustomTabs.isEmpty()) {
                ChromePackageCache.defaultPackage = null
            } else {
                if (packagesSupportingCustomTabs.size == 1) {
                    ChromePackageCache.defaultPackage = packagesSupportingCustomTabs[0]
                } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                    && !ChromePackageCache.hasSpecializedHandler(connectedActivity, activityIntent)
                    && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)
                ) {
                    ChromePackageCache.defaultPackage = defaultViewHandlerPackageName
                } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                    ChromePackageCache.defaultPackage = "com.android.chrome"
                } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                    ChromePackageCache.defaultPackage = "com.chrome.beta"
                } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                    ChromePackageCache.defaultPackage = "com.chrome.dev"
                } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                    ChromePackageCache.defaultPackage = "com.google.android.apps.chrome"
                }
            }
            chromePackage = ChromePackageCache.defaultPackage
        }
        // The fallback applies the same default-handler rule to all VIEW handlers. Example:
        // handlers [X, Y] with a non-specialized default X give [X], and X is launched; with no
        // usable default both are added, the size is 2, and the fallback branch runs.
        if (chromePackage == null) {
            // No Custom Tabs browser: fall back to a plain VIEW handler
            val packages: MutableList<String?> = arrayListOf()
            val packageManager = connectedActivity.packageManager
            val visitUri = Uri.parse("http://www.example.com")
            val activityIntent = Intent(Intent.ACTION_VIEW, visitUri)
            var defaultViewHandlerPackageName: String? = null
            val defaultViewHandlerInfo =
                packageManager.resolveActivity(activityIntent, 0)
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
            }
            val resolvedActivityList =
                packageManager.queryIntentActivities(activityIntent, 0)
            val handlerPackages: MutableList<String> = arrayListOf()
            for (info in resolvedActivityList) {
                handlerPackages.add(info.activityInfo.packageName)
            }
            if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !ChromePackageCache.hasSpecializedHandler(connectedActivity, activityIntent)
                && handlerPackages.contains(defaultViewHandlerPackageName)
            ) {
                packages.add(defaultViewHandlerPackageName)
            } else {
                packages.addAll(handlerPackages)
            }
            if (packages.size == 1) {
                bundle.putString("package_name", packages[0])
                analytics.PaymentEvents.logPageLaunch(bundle, item.productId, "ChromeTab callback", true)
                val baseIntent = Intent(Intent.ACTION_VIEW, Uri.parse(order.label))
                baseIntent.setPackage(packages[0])
                // A launch failure is reported to the proxy instead of propagating; the session's
                // checker stays registered in this branch.
                try {
                    context.startActivity(baseIntent)
                } catch (e: Exception) {
                    proxyCallback.report("can not startActivity", e.toString())
                }
            } else {
                // Unregistering first keeps the resume checker from reacting to an order that
                // never opened in a browser.
                session.unregisterCallbacks()
                if (callback != null) {
                    (callback as FallbackPaymentCallback).onFallback(item, order)
                } else {
                    val msg = errorMessage
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(Analytics.app(), msg, Toast.LENGTH_SHORT).show()
                    }
                    analytics.PaymentEvents.logNoApp(extras, item.productId)
                }
            }
        } else {
            // Pinning the package makes the tab open in the resolved browser rather than in
            // whatever the system would pick.
            intent.intent.setPackage(chromePackage)
            intent.launchUrl(connectedActivity, orderUri)
            bundle.putString("package_name", chromePackage)
            analytics.PaymentEvents.logPageLaunch(bundle, productId, "ChromeTab", true)
        }
    }

    interface ChromeTabCallback {
    }

    /**
     * Holds one order's bundle; sendResult writes the result code and message into that same
     * bundle before posting it, so the posted bundle carries both the order data and the outcome.
     */
    class ChromeTabSession(activity: Activity, @JvmField val extras: Bundle) {
        @JvmField
        val activityName: String = activity.javaClass.simpleName
        var lifecycleCallback: OrderResumeChecker? = null
        /**
         * Does nothing when no checker was attached.
         */
        fun unregisterCallbacks() {
            lifecycleCallback?.let {
                Analytics.app().unregisterActivityLifecycleCallbacks(it)
            }
        }

        fun sendResult(code: String, reason: String) {
            extras.putString("extra_result", code)
            extras.putString("extra_msg", reason)
            Analytics.postResult(extras)
        }
    }

    /**
     * After the base class releases its state, cancels the pending order request and detaches the
     * session's lifecycle checker.
     */
    override fun release() {
        super.release()
        disposable?.dispose()
        session?.let {
            it.unregisterCallbacks()
        }
    }
}
