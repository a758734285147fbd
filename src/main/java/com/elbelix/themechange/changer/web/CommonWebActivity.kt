package com.elbelix.themechange.changer.web

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher
import com.themechange.magic.widget.R

/**
 * Shows the web page whose URL the intent carries in [EXTRA_URL]; the close button closes it.
 */
class CommonWebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_web)
        // Any type the dispatcher does not list closes this page.
        findViewById<View>(R.id.close_button).setOnClickListener(DialogActionClickDispatcher(this, 12))
        val webView = findViewById<WebView>(R.id.web_view)
        // Links the page opens stay in this view instead of starting a browser.
        webView.webViewClient = WebViewClient()
        // Without the extra nothing loads and the page stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        /**
         * Key of the string extra holding the URL to load.
         */
        const val EXTRA_URL = "extra_url"
    }
}
