package com.elbelix.themechange.changer.home

import android.content.Intent
import android.view.View
import com.elbelix.themechange.changer.widget.MyWidgetActivity

/**
 * The widget tab's "My widget" button: opens the user's widgets.
 */
object ViewClickHelper : View.OnClickListener {
    override fun onClick(v: View) {
        // It uses the clicked view's context, so this single object can serve a button on any
        // screen.
        v.context.startActivity(Intent(v.context, MyWidgetActivity::class.java))
    }
}
