/*
 * Runs one web payment from order to result and keeps what it learns in extras. Each server
 * request is built from extras, and at the end extras goes to Analytics.onPaymentResult. init
 * either creates the order at once or waits on the email dialog. onOrderCreated stores the order
 * id and loads the payment page; WebClient shows the loading while that page loads. Back first
 * walks the web view's history, and only once an order id is stored does it confirm the order,
 * whose answer picks the result.
 */
package com.elbelix.themechange.changer.pay.billing.ui.webview

import analytics.Analytics
import analytics.PaymentEvents
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import app.model.SearchQuery
import app.model.Session2
import app.ui.binding.PayActivityBinding
import base.BaseActivity
import com.elbelix.themechange.changer.pay.api.ConfirmOrderRequest
import com.elbelix.themechange.changer.pay.api.OrderRequest
import com.elbelix.themechange.changer.pay.billing.channel.PaymentRestore
import com.elbelix.themechange.changer.pay.billing.repository.OrderResultConsumer
import com.elbelix.themechange.changer.pay.billing.repository.VerifyFailureConsumer
import com.elbelix.themechange.changer.pay.paymenthistory.WebClient
import com.themechange.magic.widget.R
import io.reactivex.functions.Consumer
import kotlinx.coroutines.PaymentCalls
import network.PaymentApi

/**
 * The web view channel's page: with the payer's email (asked first when the payment bundle
 * "extra_bundle" has none) it creates the order and opens the order's payment page in its web
 * view; leaving the page confirms the order with the server and ends with the result.
 */
class WebViewChannelActivity : BaseActivity<PayActivityBinding>(), WebClient.Listener {
    /**
     * Empty until init puts the caller's bundle here; later steps add orderId, extra_result_code,
     * from, extra_result and extra_msg to it.
     */
    @JvmField
    var extras: Bundle = Bundle()

    /** The email dialog while it asks. */
    var emailDialog: PayWebViewDialog? = null

    override fun getLayoutId() = R.layout.user_info_webview_layout

    override fun init() {
        extras = intent.getBundleExtra("extra_bundle") ?: Bundle()
        binding.toolbar.titleView.setText(R.string.pay_web_title)
        binding.toolbar.backButton.setOnClickListener { onBackPressed() }
        binding.toolbar.actionView.visibility = View.INVISIBLE
        binding.webContent.settings.javaScriptEnabled = true
        // WebClient calls this activity's showLoading and hideLoading around each page load, so
        // one progress view serves both the server calls and the page.
        binding.webContent.webViewClient = WebClient(this)
        // A null or empty email means no order can be made yet, so the dialog is shown instead of
        // createOrder.
        if (TextUtils.isEmpty(extras.getString("email"))) {
            emailDialog = PayWebViewDialog(this).also { it.dialog.show() }
        } else {
            createOrder()
        }
    }

    fun createOrder() {
        showLoading()
        // A good answer arrives as a SearchQuery in onOrderCreated; failures go to
        // OrderResultConsumer instead.
        PaymentApi.subscribe(PaymentCalls.observe("payment/createOrder", OrderRequest(PaymentApi.buildRequest(extras), 0)),
            requestTag(), Consumer<Any> { onOrderCreated(it as SearchQuery) }, OrderResultConsumer(this, 2))
    }

    private fun onOrderCreated(order: SearchQuery) {
        hideLoading()
        // Count 1 marks a created order: its key is the order id and its label the payment page
        // URL. Any other count, for example 0, ends the page with "failed".
        if (order.count == 1) {
            extras.putString("orderId", order.key)
            PaymentEvents.logCreateOrder("success", extras, null, null)
            // The bundle, now holding its order id, is saved before the page opens;
            // onOrderConfirmed removes it on success and calls restore on it otherwise.
            PaymentRestore.getInstance().save(extras)
            binding.webContent.loadUrl(order.label)
        } else {
            PaymentEvents.logCreateOrder("failed", extras, "error response", null)
            onOrderFailed("error response", null)
        }
    }

    fun onOrderFailed(message: String, detail: String?) {
        Toast.makeText(this, R.string.pay_order_failed_message, Toast.LENGTH_SHORT).show()
        finishWithResult("failed", message, extras)
    }

    /** Leaving the page: an order is confirmed first (the user came back without a result). */
    override fun onBackPressed() {
        // Inside the payment page, back only steps one page back; the activity is left only from
        // the first page.
        if (binding.webContent.canGoBack()) {
            binding.webContent.goBack()
        } else if (extras.containsKey("orderId")) {
            extras.putString("extra_result_code", "-2")
            confirmOrder()
        } else {
            // No order id means no order was created, so there is nothing to confirm and the page
            // ends with "cancel".
            finishWithResult("failed", "cancel", extras)
        }
    }

    private fun confirmOrder() {
        showLoading()
        PaymentApi.subscribe(PaymentCalls.observe("payment/confirmOrder", ConfirmOrderRequest(PaymentApi.buildRequest(extras), 0)),
            requestTag(), Consumer<Any> { onOrderConfirmed(it as Session2) }, VerifyFailureConsumer(extras, this, 1))
    }

    private fun onOrderConfirmed(session: Session2) {
        // Both parts must hold: count 1 with any name other than "TXN_SUCCESS" still counts as
        // failed.
        val success = session.count == 1 && session.name == "TXN_SUCCESS"
        if (success && session.account != null) {
            Analytics.updateAccount(session.account)
        }
        extras.putString("from", "webView")
        PaymentEvents.logVerifyResult(if (success) "success" else "failed", session.name, null, extras)
        if (success) {
            PaymentRestore.getInstance().remove(extras)
            finishWithResult("success", "success", extras)
        } else {
            PaymentRestore.getInstance().restore(extras)
            finishWithResult("failed", "exception", extras)
        }
    }

    /**
     * The order-failure, cancel and confirm paths all end here, with the result and message
     * written into the bundle before it is reported.
     */
    fun finishWithResult(result: String, message: String?, bundle: Bundle) {
        bundle.putString("extra_result", result)
        bundle.putString("extra_msg", message)
        Analytics.onPaymentResult(bundle)
        finish()
    }

    override fun showLoading() {
        binding.billingProgress.root.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        binding.billingProgress.root.visibility = View.GONE
    }

    override fun onDestroy() {
        // The email dialog may still be open when the activity goes, so it is dismissed first.
        emailDialog?.dialog?.dismiss()
        super.onDestroy()
    }

    companion object
}
