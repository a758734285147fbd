package com.elbelix.themechange.changer.help

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher
import com.themechange.magic.widget.R

/**
 * How the icons page works: choosing an app for each icon, applying, and the shortcut permission
 * some phones ask for. The back button closes the page.
 */
class HelpCustomizeIconsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_customize_icons)
        // The number picks the shared dispatcher's action, here the one that closes this page. The
        // page passes itself as the target.
        findViewById<View>(R.id.back_button).setOnClickListener(DialogActionClickDispatcher(this, 1))
    }
}
