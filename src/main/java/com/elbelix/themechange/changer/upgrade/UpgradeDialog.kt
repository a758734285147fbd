package com.elbelix.themechange.changer.upgrade

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import analytics.EventNameMapper
import com.elbelix.themechange.changer.coin.CoinContextClickListener
import com.themechange.magic.widget.R

/**
 * Offers the new version of the app: "update" opens its store page, "later" closes the dialog.
 */
class UpgradeDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_upgrade, container, false)
        view.findViewById<View>(R.id.update_button).setOnClickListener { onUpdateClick() }
        view.findViewById<View>(R.id.later_button).setOnClickListener(CoinContextClickListener(this, 6))
        return view
    }

    private fun onUpdateClick() {
        logEvent("event_update_dialog_click", "update")
        // The market link names this app's own package, so the store shows this app's page.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName))
        // Only the store app with this package may take the link; when it is absent, startActivity
        // throws and the catch below handles it.
        intent.setPackage("com.android.vending")
        try {
            startActivity(intent)
        } catch (exception: Exception) {
            // No store app: the dialog still closes.
            exception.printStackTrace()
        }
        // The dialog closes whether or not the store opened.
        dismiss()
    }

    /** Logs a click on the dialog, [click] naming the button. */
    fun logEvent(name: String, click: String) {
        // The context is null once the dialog is detached and is passed on as it is.
        EventNameMapper.logEvent(name, "click", click, context)
    }
}
