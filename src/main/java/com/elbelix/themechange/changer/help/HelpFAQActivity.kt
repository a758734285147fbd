package com.elbelix.themechange.changer.help

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.elbelix.themechange.changer.coin.CoinClickDispatcher
import com.themechange.magic.widget.R

/**
 * The frequently asked questions and their answers; the back button closes the page.
 */
class HelpFAQActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_faq)
        // The number picks which of the dispatcher's actions the back button runs; the page passes
        // itself as the target.
        findViewById<View>(R.id.back_button).setOnClickListener(CoinClickDispatcher(this, 2))
    }
}
