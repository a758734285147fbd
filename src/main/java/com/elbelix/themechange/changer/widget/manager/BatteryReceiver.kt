package com.elbelix.themechange.changer.widget.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elbelix.themechange.changer.widget.WidgetType

/**
 * Redraws the panel widgets when the battery level changes, so they show the new percentage. The
 * level handed over at registration is the one the panel that registered it has just drawn.
 */
class BatteryReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Registering for the battery broadcast delivers its current sticky value at once;
        // skipping it avoids redrawing the level just drawn.
        if (isInitialStickyBroadcast) return
        LocalWidgetManager.updateInfos(context, WidgetType.FUNCTION)
    }
}
