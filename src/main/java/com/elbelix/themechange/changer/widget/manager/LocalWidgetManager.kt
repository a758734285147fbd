package com.elbelix.themechange.changer.widget.manager

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews
import androidx.core.os.bundleOf
import app.model.WidgetInfo
import app.widget.ContainerWidgetFactory
import app.widget.PanelWidgetFactory
import app.widget.RemoteViewsFactory
import app.widgetinfo.WidgetEntry
import com.elbelix.themechange.changer.widget.WidgetSize
import com.elbelix.themechange.changer.widget.WidgetType
import com.themechange.magic.widget.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Draws the placed widgets: the factory of each widget type, the widget the user chose in the app
 * and waits to be placed ([pendingInfo]), and the infos drawn on the placed widgets, which the
 * panel widgets are redrawn from when the battery or brightness changes.
 */
object LocalWidgetManager {
    /** The panel draws FUNCTION widgets; every other type is drawn in the plain container. */
    @JvmField
    val widgetMap = HashMap<WidgetType, WidgetEntry>().apply {
        // One container factory serves every type.
        val container = ContainerWidgetFactory()
        WidgetType.values().forEach { put(it, WidgetEntry(it, container)) }
        // Must come after the loop, which would otherwise overwrite the panel entry with the
        // container.
        put(WidgetType.FUNCTION, WidgetEntry(WidgetType.FUNCTION, PanelWidgetFactory()))
    }

    /**
     * Copied once at start; later changes to widgetMap are not seen here.
     */
    val widgetStyles: Map<WidgetType, RemoteViewsFactory> = widgetMap.mapValues { it.value.style }

    /** The widget chosen in the app; the next placed widget of its size takes it. */
    @Volatile
    var pendingInfo: WidgetInfo? = null

    /**
     * Concurrent because updateInfos iterates on IO while saveInfo writes. Held only in memory, so
     * it is empty after a restart until saveInfo runs again.
     */
    private val infos = ConcurrentHashMap<Int, WidgetInfo>()

    /** Redraws the placed widgets when the app starts. */
    fun initialize(app: Application) {
        // Without an AppWidgetManager nothing is redrawn.
        val appWidgetManager = AppWidgetManager.getInstance(app) ?: return
        WidgetStates.widgetMap(appWidgetManager, app).forEach { (widgetSize, ids) ->
            if (ids.isNotEmpty()) {
                // Sizes with no placed widget are skipped.
                WidgetManager.handleWidgetUpdateNoAdded(app, ids, widgetSize)
            }
        }
    }

    /** Draws the info on its placed widget and keeps it as what that widget shows. */
    fun saveInfo(context: Context, info: WidgetInfo) {
        // An info without a widget id is neither kept nor drawn.
        val widgetId = info.widgetItem.widgetId ?: return
        infos[widgetId] = info
        draw(context, widgetId, info)
    }

    /** Forgets the infos kept for these widgets; they are no longer redrawn from them. */
    fun removeInfos(context: Context, widgetInfos: List<WidgetInfo>) {
        // Only the kept infos go; what the widgets show is left as it is.
        widgetInfos.forEach { info -> info.widgetItem.widgetId?.let { infos.remove(it) } }
    }

    /** Redraws the placed widgets of one type from their kept infos. */
    fun updateInfos(context: Context, widgetType: WidgetType) {
        GlobalScope.launch(Dispatchers.IO) {
            // Checked against the host, so a deleted widget whose info is still kept is not drawn.
            val placed = WidgetStates.widgetIds(AppWidgetManager.getInstance(context), context)
            infos.forEach { (widgetId, info) ->
                if (info.widgetItem.widgetType == widgetType && widgetId in placed) {
                    draw(context, widgetId, info)
                }
            }
        }
    }

    /**
     * Makes the widget the one waiting to be placed and, where the launcher can pin widgets, asks it
     * to place one of the widget's size, showing the preview image.
     */
    fun applyPreview(context: Context, info: WidgetInfo, widgetSize: WidgetSize, preview: Bitmap?) {
        // Set even when pinning is not possible, so a widget the user places by hand takes it.
        pendingInfo = info
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Pin requests exist from Android O and only when the launcher supports them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported) {
            val views = RemoteViews(context.packageName, R.layout.widget_preview)
            views.setImageViewBitmap(R.id.iv_preview, preview)
            val provider = ComponentName(context, WidgetStates.provider(widgetSize))
            // No success callback: nothing reports the result, and the pending info waits for the
            // next placed widget.
            appWidgetManager.requestPinAppWidget(provider, bundleOf(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW to views), null)
        }
    }

    private fun draw(context: Context, widgetId: Int, info: WidgetInfo) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // getValue throws for a type with no style; widgetMap gives one to every type.
        val style = widgetStyles.getValue(info.widgetItem.widgetType)
        appWidgetManager.updateAppWidget(widgetId, style.createViews(info, context, appWidgetManager))
    }
}
