package com.elbelix.themechange.changer.theme

import android.view.View
import androidx.lifecycle.Observer
import com.themechange.magic.widget.R

/**
 * Shows the download progress on the theme detail screen's button. At 100 the downloaded state,
 * published just before, has already turned the button into "apply". The type is the screen's
 * observer number (the detail screen passes 0).
 */
class ThemeObserver(private val activity: ThemeActivity, type: Int) : Observer<Int> {
    override fun onChanged(value: Int) {
        // Values of 100 and above are left alone, since the downloaded state has already set the
        // button.
        if (value < 100) {
            activity.progressBar.visibility = View.VISIBLE
            activity.progressBar.progress = value
            activity.btn.text = activity.getString(R.string.theme_downloading, value)
        }
    }
}
