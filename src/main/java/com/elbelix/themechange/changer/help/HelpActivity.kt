/*
 * Sets the help layout and attaches a dispatcher, built with this activity and type 1, to the FAQ
 * button.
 */
package com.elbelix.themechange.changer.help

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.elbelix.themechange.changer.dialog.DialogClickDispatcher
import com.themechange.magic.widget.R

/**
 * The help page; its button opens the FAQ.
 */
class HelpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the button lookup, or findViewById finds nothing and the
        // next line fails.
        setContentView(R.layout.activity_help)
        findViewById<View>(R.id.faq_button).setOnClickListener(DialogClickDispatcher(this, 1))
    }
}
