/*
 * Builds the email dialog from pay_email_dialog. The confirm button's clicks go to a
 * DialogActionClickDispatcher holding this dialog and action 8, and cancelling finishes the
 * activity with a failed result.
 */
package com.elbelix.themechange.changer.pay.billing.ui.webview

import android.util.Patterns
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialog
import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher
import com.themechange.magic.widget.R

/**
 * Asks the payer's email for the web payment: a valid one goes into the payment bundle and the
 * order is created; cancelling ends the payment.
 */
class PayWebViewDialog(private val activity: WebViewChannelActivity) {
    @JvmField
    val dialog = AppCompatDialog(activity)
    private val emailInput: EditText

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.pay_email_dialog, null)
        emailInput = view.findViewById<EditText>(R.id.email_input)!!
        view.findViewById<android.view.View>(R.id.email_confirm)!!.setOnClickListener(DialogActionClickDispatcher(this, 8))
        dialog.setContentView(view)
        // Fires on back or an outside touch and reports "failed" and "cancel" with the activity's
        // extras.
        dialog.setOnCancelListener { activity.finishWithResult("failed", "cancel", activity.extras) }
    }

    fun confirmEmail() {
        val email = emailInput.text.toString().trim()
        // An empty or malformed address shows an error on the field and leaves the dialog open.
        // Trimming first lets surrounding spaces pass.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.error = activity.getString(R.string.pay_email_invalid)
            return
        }
        activity.extras.putString("email", email)
        // dismiss does not fire the cancel listener, so a confirmed email is not also reported as
        // a failure.
        dialog.dismiss()
        activity.createOrder()
    }
}
