/*
 * Runs one payment for an order. init either confirms an order that already exists or enqueues a
 * payment/createOrder request built from the launch intent's arguments, and hands the outcome to
 * callback objects it creates. When a result arrives for request code 11, the response string is
 * parsed into key/value pairs and merged into extraData, then payment/confirmOrder is enqueued.
 * extraData is the shared state: it carries orderId, result codes and parsed fields, is saved and
 * restored with the instance state, and is copied into analytics params. The paused and
 * confirmPending flags let onResume confirm once when the user comes back without a result, and
 * showResult picks a dialog from the outcome.
 */
package com.elbelix.themechange.changer.pay.billing.ui.intent

import analytics.Analytics
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.navigation.PageClickDispatcher
import base.BaseBindingActivity
import base.mDataBinding
import billing.BillingHelper
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.elbelix.themechange.changer.PendingDialogActionListener
import com.elbelix.themechange.changer.pay.api.ConfirmOrderRequest
import com.elbelix.themechange.changer.pay.api.OrderRequest
import com.elbelix.themechange.changer.pay.billing.channel.PaymentOrderResultCallback
import com.elbelix.themechange.changer.pay.billing.repository.VerifyResultConsumer
import com.themechange.magic.widget.R
import dialogcallback.OrderResultDialogListener
import analytics.PaymentEvents
import kotlinx.coroutines.PaymentCalls
import layoutbinding.ActivityBillingVerifyLayoutBinding
import layoutbinding.billingProgress
import app.model.AccountInfo
import paycallback.ConfirmOrderSuccessCallback
import paycallback.OrderFailCallback
import paycallback.PendingCancelListener
import paydialog.CreateOrderFailedDialog
import paydialog.OrderResultDialog
import paydialog.PendingDialog
import paydialog.SuccessDialog

class IntentPaymentActivity : BaseBindingActivity<ActivityBillingVerifyLayoutBinding>() {
    /**
     * Read from the "pendingTimeOut" extra in init, and 30 when that extra is absent.
     */
    var pendingTimeOut = 0
    @JvmField
    var startType = 0
    /**
     * Set in onPause. onResume acts only while it is true, and both onResume and onActivityResult
     * reset it before confirming.
     */
    var paused = false
    /**
     * Starts true and is cleared by confirmOrder, so onResume triggers at most one automatic
     * confirmation, and only if no confirmOrder call has happened yet.
     */
    var confirmPending = true
    /**
     * Kept so that a later showResult with order details refreshes the same dialog instead of
     * creating another one.
     */
    var successDialog: OrderResultDialog? = null

    @JvmField
    var extraData: Bundle? = Bundle()

    override fun getLayoutId(): Int {
        return R.layout.activity_billing_verify_layout
    }

    override fun init() {
        if (intent != null) {
            pendingTimeOut = intent.getIntExtra("pendingTimeOut", 30)
            startType = intent.getIntExtra("startType", 0)
        }
        // The progress view stays visible until showResult hides it.
        mDataBinding!!.billingProgress.root.visibility = View.VISIBLE
        // An orderId means an order already exists (onCreate copies one in from saved state), so
        // the code confirms it instead of creating a new one.
        if (extraData?.containsKey("orderId") == true) {
            confirmOrder()
            return
        }
        val args = BillingHelper.extractArgs(intent)
        val packageName = args.getString("package_name")
        val tag = requestTag()
        val resultCallback = PaymentOrderResultCallback(this, args, packageName, 1)
        val failCallback = OrderFailCallback(this, args, 0)
        // The request is built from the same args the callbacks receive, and it is enqueued
        // together with the tag from requestTag().
        val request = BillingHelper.buildRequest(args)
        BillingHelper.enqueue(
            PaymentCalls.observe("payment/createOrder", OrderRequest(request, 0)),
            tag,
            resultCallback,
            failCallback
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            11 -> {
                // A result for code 11 is ignored unless an order is known, because confirmOrder
                // needs the orderId in extraData.
                if (extraData?.containsKey("orderId") == true) {
                    paused = false
                    // The raw result code is stored as a string, so -1 becomes "-1". onResume
                    // stores "-2" for a return that brings no result.
                    extraData?.putString(
                        "extra_result_code",
                        resultCode.toString()
                    )
                    if (extraData == null) extraData = Bundle()
                    if (data != null) {
                        // The raw response is kept as payment_response. Each parsed pair is then
                        // stored under its own key and also added to a JSON object that is saved
                        // as extra_result_data.
                        val response = data.getStringExtra("response")
                        if (response != null) {
                            extraData?.putString("payment_response", response)
                            val resultObj = JsonObject()
                            // A parse failure keeps the pairs already copied, and whatever
                            // resultObj holds is still written, which may be "{}".
                            try {
                                val valueMap = parseResponse(response) as HashMap<String, String>
                                for ((key, value) in valueMap) {
                                    extraData?.putString(key, value)
                                    resultObj
                                        .add(key, if (value == null) JsonNull.INSTANCE else JsonPrimitive(value))
                                }
                            } catch (e: Exception) {
                                //ignore
                            }
                            extraData?.putString(
                                "extra_result_data",
                                resultObj.toString()
                            )
                        }
                    }
                    // Confirmation runs whether or not any data or response came back.
                    confirmOrder()
                }
            }
        }
    }

    /**
     * Splits on '&' and then on '=', and keeps the first two parts. For example,
     * "status=ok&txnId=7&flag" gives {status=ok, txnId=7}: "flag" is dropped because it has no
     * '='. "k=a=b" maps k to a, a repeated key keeps its last value, and an empty string gives an
     * empty map.
     */
    fun parseResponse(response: String): Map<String, String> {
        val vals = Regex("&").split(response, 0)
        val valueMap: MutableMap<String, String> = HashMap()
        for (value: String in vals) {
            try {
                val atVal: List<String> = Regex("=").split(value, 0)
                if (atVal.size > 1) {
                    valueMap[atVal[0]] = atVal[1]
                }
            } catch (e: Exception) {
                //ignore
            }
        }
        return valueMap
    }

    /**
     * Sends payment/confirmOrder with a request built from extraData. ConfirmOrderSuccessCallback
     * and VerifyResultConsumer receive the outcome, and unlike createOrder no tag is passed.
     */
    fun confirmOrder() {
        // Cleared before enqueuing, so a resume while the request is in flight does not confirm a
        // second time.
        confirmPending = false
        // A null extraData falls back to an empty local Bundle, which is not stored back into the
        // field.
        val extraData = extraData ?: Bundle()
        val resultCallback = ConfirmOrderSuccessCallback(this)
        val failCallback = VerifyResultConsumer(this, 1)
        val request = BillingHelper.buildRequest(extraData)
        BillingHelper.enqueue(
            PaymentCalls.observe("payment/confirmOrder", ConfirmOrderRequest(request, 0)),
            null,
            resultCallback,
            failCallback
        )
    }

    /**
     * Records result and msg in extraData, logs it, and hides the progress view. Order details
     * then show the reused OrderResultDialog, a plain "success" shows SuccessDialog, and any other
     * result shows PendingDialog if the activity is still alive.
     */
    fun showResult(result: String, msg: String?, orderDetail: AccountInfo?) {
        orderDetail.toString()
        extraData?.putString("extra_result", result)
        extraData?.putString("extra_msg", msg)
        Analytics.logBundle(extraData)
        val binding = mDataBinding
        if (binding != null) {
            binding.billingProgress.root.visibility = View.GONE
        }
        if (orderDetail != null) {
            val current = successDialog
            if (current == null) {
                val created = OrderResultDialog()
                val args = Bundle()
                args.putParcelable("order_detail", orderDetail)
                args.putString("result", result)
                created.arguments = args
                successDialog = created
                created.listener = OrderResultDialogListener(this)
            } else {
                current.result = result
                current.refresh()
            }
            // The dialog is shown when it has no dialog window yet, when its window is hidden, or
            // when it is showing but being removed. One that is already showing normally is left
            // as it is.
            val d: OrderResultDialog = successDialog!!
            val dialog: Dialog? = d.dialog
            if (dialog != null) {
                if (dialog.isShowing) {
                    if (d.isRemoving) {
                        d.show(supportFragmentManager, "PaymentSuccess")
                    }
                } else d.show(supportFragmentManager, "PaymentSuccess")
            } else d.show(supportFragmentManager, "PaymentSuccess")
            val bundle = extraData
            if (bundle != null) {
                // Copies extraData's values into event params before logging the event.
                PaymentEvents.newParams().putAll(PaymentEvents.bundleValues(bundle))
                Analytics.tracker().logEvent("event_upi_payment_successful_dialog_show")
            }
        } else if (TextUtils.equals("success", result)) {
            val dialog = SuccessDialog()
            val args = Bundle()
            dialog.arguments = args
            dialog.show(supportFragmentManager, "PaymentSuccess")
            val bundle = extraData
            bundle?.let { PaymentEvents.logSuccessDialogShow(it) }
        } else {
            // Skipped once the activity is finishing or destroyed.
            if (!isDestroyed && !isFinishing) {
                val pendingDialog = PendingDialog(
                    this,
                    PendingDialogActionListener(
                        this,
                        2
                    )
                )
                val cancelListener = PendingCancelListener(this)
                // The cancel listener is attached before the dialog is shown.
                pendingDialog.dialog?.setOnCancelListener(cancelListener)
                val dialog = pendingDialog.dialog
                if (dialog != null) {
                    // Failures while showing are swallowed, and the pending event below is still
                    // logged.
                    try {
                        if (!dialog.isShowing) {
                            dialog.setCancelable(true)
                            dialog.show()
                            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                        }
                    } catch (e: Exception) {
                        //ignore
                    }
                }
                val bundle = extraData
                if (bundle != null) {
                    PaymentEvents.newParams().putAll(PaymentEvents.bundleValues(bundle))
                    Analytics.tracker().logEvent("event_payment_pending_dialog_show")
                }
            }
        }
    }

    fun showCreateOrderFailedDialog() {
        val args = Bundle()
        val dialog = CreateOrderFailedDialog()
        dialog.arguments = args
        dialog.listener = PageClickDispatcher(this, 4)
        dialog.show(supportFragmentManager, "CreateOrderFailedDialog")
    }

    /**
     * Saved extraData is merged back only if it holds an orderId, and "page_restored" marks it as
     * restored. Saved state without an order is dropped.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            val data = savedInstanceState.getBundle("extraData")
            if (data != null && data.containsKey("orderId")) {
                extraData?.putAll(data)
                extraData?.putBoolean("page_restored", true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // On return after a pause with confirmation still pending, an existing order is confirmed
        // with result code "-2". Without an order there is nothing to confirm, so the activity
        // closes.
        if (paused && confirmPending) {
            if (extraData?.containsKey("orderId") == true) {
                paused = false
                extraData!!.putString("extra_result_code", "-2")
                confirmOrder()
            } else {
                this.finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val data = extraData
        // Saved so that onCreate can restore the order after the activity is recreated.
        outState.putBundle("extraData", data)
    }

    companion object
}
