package com.elbelix.themechange.changer

import android.app.Activity
import android.view.View

/**
 * Click listener of the screens' back buttons; the type says what the target is (3: an activity,
 * which goes back).
 */
class BackClickListener(private val target: Any, private val type: Int) : View.OnClickListener {
    /**
     * Only type 3 does anything, and then the target must be an Activity or the cast throws.
     */
    override fun onClick(v: View) {
        when (type) {
            3 -> (target as Activity).onBackPressed()
        }
    }
}
