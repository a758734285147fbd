package com.elbelix.themechange.changer.icons

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher
import com.themechange.magic.widget.R

/**
 * The icons page on its own: the page title ("key_title") over the icons of a theme, which get the
 * activity's extras as their arguments. The back button closes it.
 */
class IconsDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icons_details)
        // Without a title the layout's own text stays.
        intent.getStringExtra("key_title")?.let { findViewById<TextView>(R.id.tv_title).text = it }
        findViewById<View>(R.id.iv_back).setOnClickListener(DialogActionClickDispatcher(this, 2))
        // After a recreation the fragment manager restores the fragment with its arguments, so it
        // is made only on the first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, IconsDetailsFragment().apply { arguments = intent.extras })
                .commit()
        }
    }
}
