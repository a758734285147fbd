package com.elbelix.themechange.changer.theme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.elbelix.themechange.changer.coin.CoinClickDispatcher
import com.elbelix.themechange.changer.coin.CoinContextClickListener
import com.elbelix.themechange.changer.dialog.DialogClickDispatcher
import com.themechange.magic.widget.R

/**
 * Asks where the theme's wallpaper goes: the lock screen, the home screen or both (the lock-screen
 * choices only where the system sets the lock screen apart). The choice goes to [listener].
 */
class WallpaperSetDialog : DialogFragment() {

    interface Listener {
        fun onSetLockscreen()
        fun onSetWallpaper()
        fun onSetBoth()
    }

    @JvmField
    var listener: Listener? = null
    /**
     * Read only when the view is made, so it must be set before the dialog is shown.
     */
    var supportsLockScreen = true
    var container: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog the system brings back after recreation has lost its listener and would do
        // nothing: it goes, and the wallpaper screen shows a new one on the next tap.
        if (listener == null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_wallpaper_set, container, false)
        this.container = view.findViewById(R.id.ll_wallpaper_set)
        // Gone rather than invisible, so the remaining choices close up.
        val lockVisibility = if (supportsLockScreen) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.tv_set_lockscreen).apply {
            visibility = lockVisibility
            setOnClickListener(CoinClickDispatcher(this@WallpaperSetDialog, 7))
        }
        view.findViewById<View>(R.id.tv_set_both).apply {
            visibility = lockVisibility
            // Without a listener this choice does nothing.
            setOnClickListener { listener?.onSetBoth() }
        }
        view.findViewById<View>(R.id.tv_set_wallpaper)
            .setOnClickListener(CoinContextClickListener(this, 5))
        view.findViewById<View>(R.id.tv_close).setOnClickListener(DialogClickDispatcher(this, 6))
        return view
    }
}
