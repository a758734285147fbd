package com.elbelix.themechange.changer.help

import android.view.View

import com.elbelix.themechange.changer.home.WidgetFragment

/**
 * Click listener whose [type] selects the action run on [target].
 */
class RetryClickListener(private val target: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any other type does nothing, and type 1 needs a WidgetFragment target or the cast
        // throws.
        when (type) {
            // The widget tab's reload button after a failed load.
            1 -> WidgetFragment.retryLoad(target as WidgetFragment)
        }
    }
}
