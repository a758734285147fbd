package com.elbelix.themechange.changer.widget.manager

import android.database.ContentObserver
import android.os.Handler
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.widget.WidgetType

/**
 * Redraws the panel widgets when the screen brightness setting changes.
 */
class BrightnessObserver(handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        // Uses the app's context because the observer outlives the screens; the redraw itself runs
        // on IO.
        LocalWidgetManager.updateInfos(ThemeApp.accessor.getContext(), WidgetType.FUNCTION)
    }
}
