package com.elbelix.themechange.changer.home

import android.view.View
import androidx.lifecycle.Observer
import com.elbelix.themechange.changer.theme.ThemeActivity
import com.themechange.magic.widget.R

/**
 * Shows on the theme detail screen whether the theme is downloaded: the button then offers to apply
 * it, otherwise the download, and is enabled again. The type is the screen's observer
 * number (the detail screen passes 1).
 */
class DownloadStateObserver(private val activity: ThemeActivity, type: Int) : Observer<Boolean> {
    /**
     * Both states hide the progress and enable the button again, so a download that ends either
     * way leaves the button usable.
     */
    override fun onChanged(value: Boolean) {
        if (value) {
            activity.btn.setText(R.string.theme_apply)
            activity.progressBar.visibility = View.INVISIBLE
            activity.actionBtn.isEnabled = true
        } else {
            activity.btn.setText(R.string.theme_download)
            // Also after a failed download, which may be tried again.
            activity.progressBar.visibility = View.INVISIBLE
            activity.actionBtn.isEnabled = true
        }
    }
}
