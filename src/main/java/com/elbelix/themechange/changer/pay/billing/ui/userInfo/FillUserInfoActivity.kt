/*
 * Shows a WebView page where the payer fills in details, and reports the outcome to the caller
 * through the result set in finish. init requires the "payload" and "sku" extras. With them, it
 * fills a UserInfoViewModel from the intent, styles the toolbar, offsets a spacer for the status
 * bar, installs two JS bridges and a WebClient, observes the status message, and enqueues a
 * payment_history_token request whose handlers receive the view model. Without them, it marks the
 * page failed and finishes. The view model's shouldConfirm and success flags drive both the exit
 * dialog and the result code, and back first walks the WebView history.
 */
package com.elbelix.themechange.changer.pay.billing.ui.userInfo

import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.PageClickDispatcher
import base.BaseBindingActivity
import base.mDataBinding
import billing.BillingHelper
import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher
import com.elbelix.themechange.changer.pay.api.HistoryTokenRequest
import com.elbelix.themechange.changer.pay.api.PaymentRequest
import com.elbelix.themechange.changer.pay.paymenthistory.JsBridge
import com.elbelix.themechange.changer.pay.paymenthistory.JsInteractive
import com.elbelix.themechange.changer.pay.paymenthistory.PaymentHistoryHost
import com.elbelix.themechange.changer.pay.paymenthistory.WebClient
import com.themechange.magic.widget.R
import analytics.PaymentEvents
import kotlinx.coroutines.PaymentCalls
import layoutbinding.UserInfoWebviewLayoutBinding
import layoutbinding.wvContent
import userinfo.HistoryTokenFailure
import userinfo.HistoryTokenSuccess
import userinfo.JsCallbackRunnable
import userinfo.StatusChangeObserver
import userinfo.UserInfoContract
import userinfo.UserInfoExitDialog
import userinfo.UserInfoInterface
import userinfo.UserInfoViewModel
import util.LocaleHelper
import util.WebViewCleaner
import webview.WebViewSetup

class FillUserInfoActivity :
    BaseBindingActivity<UserInfoWebviewLayoutBinding>(), UserInfoContract,
    PaymentHistoryHost, WebClient.Listener {
    /**
     * Null until initVars runs. Every method here that reads it with !! assumes that init passed
     * the extras check.
     */
    @JvmField
    var viewModel: UserInfoViewModel? = null
    var webClient: WebClient? = null
    /**
     * Kept so that showExitDialog can dismiss the previous instance before it creates a new one.
     */
    var exitDialog: UserInfoExitDialog? = null
    /**
     * Bridges kept in insertion order and keyed by name. The same map goes to WebViewSetup.setup,
     * and its values go to WebViewCleaner.clean in onDestroy.
     */
    val interfaceLinkedHashMap =
        LinkedHashMap<String, JsBridge>()
    /**
     * Set only when the required extras are missing. finish then reports result false.
     */
    var failed = false


    /**
     * The result is always set here, so every exit path, including back and exit dialog, reports
     * back. It is RESULT_OK when no confirmation is needed or the confirmation succeeded, and
     * PaylibDefaultResult otherwise. viewModel is only set once the "payload" and "sku" checks
     * pass; without those extras init marks the page failed, so no reason is read from it.
     */
    override fun finish() {
        val intent: Intent = Intent()
        // The reason extra is put even when viewModel is null, and in that case its value is null.
        intent.putExtra("reason", viewModel?.reason)
        if (failed) {
            intent.putExtra("result", false)
            setResult(PaylibDefaultResult, intent)
        } else {
            if (!viewModel!!.shouldConfirm()) {
                intent.putExtra("result", true)
                setResult(Activity.RESULT_OK, intent)
            } else {
                val success: Boolean = viewModel!!.success
                intent.putExtra("result", success)
                setResult(
                    if (success) Activity.RESULT_OK else PaylibDefaultResult, intent
                )
            }
        }
        super.finish()
    }

    override fun init() {
        if (intent != null
            && intent.hasExtra("payload")
            && intent.hasExtra("sku")
        ) {
            if (intent == null) {
                finish()
            } else {
                initVars()
            }
            // The contains check keeps this activity from being registered twice, and onDestroy
            // removes it.
            if (!Analytics.listeners.contains(this)) {
                Analytics.listeners.add(this)
            }
            mDataBinding!!.toolbar.titleView.setText(R.string.paylib_payer_information)
            mDataBinding!!.toolbar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            mDataBinding!!.toolbar.titleView.setTextColor(
                Analytics.appContext().resources.getColor(R.color.black_alpha_80)
            )
            mDataBinding!!.toolbar.titleView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
            mDataBinding!!.toolbar.backButton.setImageResource(R.drawable.left_icon)
            mDataBinding!!.toolbar.backButton.setImageTintList(null)
            // The back arrow is rotated 180 degrees for right-to-left locales.
            mDataBinding!!.toolbar.backButton.setRotation(
                if (TextUtils.getLayoutDirectionFromLocale(
                        LocaleHelper
                            .current().getLocale()
                    )
                    == View.LAYOUT_DIRECTION_RTL
                ) 180f else 0f
            )
            // INVISIBLE hides the action view but keeps its layout space.
            mDataBinding!!.toolbar.actionView.setVisibility(View.INVISIBLE)
            mDataBinding!!.toolbar.backButton.setOnClickListener(DialogActionClickDispatcher(this, 7))
            val spacer = mDataBinding!!.spacer
            if (spacer != null) {
                // grow the spacer by the status bar height
                val context: Context = Analytics.appContext()
                val resources: Resources = context.resources
                // The platform status_bar_height dimension is used when it exists and is non-zero.
                // Otherwise the app's pay_statusbar_height is used.
                val resourceId: Int = resources.getIdentifier(
                    "status_bar_height",
                    "dimen",
                    "android"
                )
                var height = 0
                if (resourceId > 0) {
                    height = resources.getDimensionPixelSize(resourceId)
                }
                if (height == 0) {
                    height = context.resources
                        .getDimensionPixelSize(R.dimen.pay_statusbar_height)
                }
                // The height is added, not set, and the same amount becomes top padding. For
                // example, a 56px spacer with a 24px status bar ends up 80px tall with 24px of top
                // padding.
                val layoutParams: ViewGroup.LayoutParams = spacer.getLayoutParams()
                layoutParams.height += height
                spacer.setLayoutParams(layoutParams)
                spacer.setPadding(0, height, 0, 0)
            }
            // The progress view stays up until hideLoading is called.
            mDataBinding!!.billingProgress.root.setVisibility(View.VISIBLE)
            val jsInterface = UserInfoInterface(this)
            val jsInteractive = JsInteractive(this)
            interfaceLinkedHashMap["userInfoInteractive"] = jsInterface
            interfaceLinkedHashMap["jsInteractive"] = jsInteractive
            // onDestroy later sets this client's listener to null.
            webClient = WebClient(this)
            WebViewSetup.setup(
                mDataBinding!!.wvContent, interfaceLinkedHashMap, webClient
            )
            // Observed with this activity as the lifecycle owner. getStatusMessage reads the
            // current value of the same statusMessage.
            viewModel!!.statusMessage.observe(this, StatusChangeObserver(this))
            //load payment history token
            val model = viewModel!!
            val tag = requestTag()
            val request = PaymentRequest()
            // The history token request carries requestTag(), and both of its outcome handlers
            // hold the view model.
            BillingHelper.enqueue(
                PaymentCalls.observe("payment_history_token", HistoryTokenRequest(request, 0)),
                tag,
                HistoryTokenSuccess(model),
                HistoryTokenFailure(model, 0)
            )
        } else {
            // The flag is set before finish, because finish reads it to choose the result.
            failed = true
            finish()
        }
    }

    /**
     * Copies the intent extras into the view model and logs the page-show event with its bundle.
     */
    private fun initVars() {
        viewModel = ViewModelProvider(this).get(
            UserInfoViewModel::class.java
        )
        val intent = this.intent
        if (intent != null) {
            viewModel!!.payload =
                intent.getParcelableExtra("payload")
            viewModel!!.sku = intent.getStringExtra("sku")
            viewModel!!.paymentChannel =
                intent.getStringExtra("payment_channel")
            viewModel!!.channelType = intent.getStringExtra("channel_type")
            viewModel!!.bundle = intent.getBundleExtra("bundle")
            // An absent bundle becomes an empty one, so the bundle!! reads here and in
            // showExitDialog do not fail on null.
            if (viewModel!!.bundle == null) {
                viewModel!!.bundle = Bundle()
            }
            // The sku is copied into the bundle, so every event built from this bundle carries it.
            viewModel!!.bundle!!.putString("sku", viewModel!!.sku)
            PaymentEvents.newParams().putAll(PaymentEvents.bundleValues(viewModel!!.bundle!!))
            Analytics.tracker().logEvent("event_payment_user_info_page_show")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Analytics.listeners.contains(this)) {
            Analytics.listeners.remove(this)
        }
        // Detaches this activity from the WebClient.
        if (webClient != null) {
            webClient!!.listener = null
        }
        val binding = mDataBinding
        // Without a binding there is no WebView to clean.
        if (binding == null) {
            return
        }
        // The WebView, its parent and every registered bridge are passed to WebViewCleaner.
        val parent = binding.wvContent.parent as ViewGroup
        WebViewCleaner.clean(
            binding.wvContent,
            parent, *interfaceLinkedHashMap.values.toTypedArray()
        )
    }


    /**
     * True only while confirmation is required and has not yet succeeded. That is the same case in
     * which finish reports a failure.
     */
    fun shouldShowExitDialog(): Boolean {
        return viewModel!!.shouldConfirm() && !viewModel!!.success
    }

    /**
     * Replaces any previous exit dialog, shows the new one stretched to full screen with no decor
     * padding, and logs the show event.
     */
    fun showExitDialog() {
        // Errors from dismissing the old dialog are ignored, so a new dialog can still be built.
        try {
            if (exitDialog != null) {
                exitDialog!!.dismiss()
            }
        } catch (ignore: Exception) {
            //ignore
        }
        exitDialog = UserInfoExitDialog(this, PageClickDispatcher(this, 6))
        // Showing and sizing happen only when the dialog exists and is not already visible.
        if (exitDialog!!.dialog != null && !exitDialog!!.dialog!!.isShowing) {
            exitDialog!!.dialog!!.show()
            val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
            params.copyFrom(exitDialog!!.dialog!!.window!!.attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            exitDialog!!.dialog!!.window!!.attributes = params
            exitDialog!!.dialog!!.window!!.decorView.setPadding(0, 0, 0, 0)
        }
        // This event is logged even when the dialog was not shown.
        PaymentEvents.newParams().putAll(PaymentEvents.bundleValues(viewModel!!.bundle!!))
        Analytics.tracker().logEvent("event_payment_user_info_exit_dialog_show")
    }

    override fun showLoading() {
        val binding = mDataBinding
        if (binding != null) {
            binding.billingProgress.root.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        val binding = mDataBinding
        if (binding != null) {
            binding.billingProgress.root.visibility = View.GONE
        }
    }

    override fun onEvent(eventName: String?, `object`: Map<String?, Any?>?) {
    }

    override fun onDialogClosed() {
    }

    /**
     * Makes the same choice as back, but without stepping through WebView history.
     */
    override fun onExitRequested() {
        if (shouldShowExitDialog()) {
            showExitDialog()
        } else {
            finish()
        }
    }

    /**
     * Back first steps through WebView history. Only when there is no page to go back to does it
     * show the exit dialog or fall through to the default, which finishes the activity and so sets
     * the result.
     */
    override fun onBackPressed() {
        val binding = mDataBinding
        if (binding == null) {
            super.onBackPressed()
        } else {
            if (binding.wvContent.canGoBack()) {
                binding.wvContent.goBack()
            } else if (shouldShowExitDialog()) {
                showExitDialog()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun getLayoutId() = R.layout.user_info_webview_layout
    override fun getStatusMessage(): String? {
        return viewModel!!.statusMessage.value
    }

    /**
     * Posts the work to JsCallbackRunnable on the main thread, because the callback may arrive on
     * another thread.
     */
    override fun onJsCallback(success: Boolean, errorMsg: String?) {
        runOnUiThread(JsCallbackRunnable(this, success, errorMsg))

    }

    companion object {
        /**
         * 0 equals Activity.RESULT_CANCELED, so a failure looks like a cancel to the caller.
         */
        val PaylibDefaultResult: Int = 0
    }
}
