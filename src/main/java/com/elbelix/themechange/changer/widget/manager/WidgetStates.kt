package com.elbelix.themechange.changer.widget.manager

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import app.model.WidgetInfo
import app.proto2.AppDetail
import com.elbelix.themechange.changer.widget.LargeWidgetProvider
import com.elbelix.themechange.changer.widget.MediumWidgetProvider
import com.elbelix.themechange.changer.widget.SmallWidgetProvider
import com.elbelix.themechange.changer.widget.WidgetSize
import com.elbelix.themechange.changer.widget.WidgetType
import entity.WidgetState

/**
 * What a widget shows and where the placed widgets are: the images of a widget resource, and the
 * host's widget ids of each size's provider.
 */
object WidgetStates {
    /**
     * One provider per size; this must match the subclasses in WidgetProviders.
     */
    private val providers = mapOf(
        WidgetSize.SMALL to SmallWidgetProvider::class.java,
        WidgetSize.MEDIUM to MediumWidgetProvider::class.java,
        WidgetSize.LARGE to LargeWidgetProvider::class.java
    )

    fun provider(widgetSize: WidgetSize): Class<out AppWidgetProvider> = providers.getValue(widgetSize)

    /** The image a widget draws: its resource's background. */
    fun imageUrl(info: WidgetInfo): String? = info.widgetResource?.backgroundUrl

    @JvmStatic
    fun getBackgroundImage(info: WidgetInfo): String? = imageUrl(info)

    /** The preview of a resource; one preview serves every size. */
    fun previewUrl(resource: WidgetState, widgetSize: WidgetSize): String? = resource.previewUrl

    /** The placed widgets' ids by size. */
    fun widgetMap(appWidgetManager: AppWidgetManager, context: Context): Map<WidgetSize, IntArray> =
        providers.mapValues { appWidgetManager.getAppWidgetIds(ComponentName(context, it.value)) }

    /**
     * Ids of all sizes in one list, in SMALL, MEDIUM, LARGE order.
     */
    fun widgetIds(appWidgetManager: AppWidgetManager, context: Context): List<Int> =
        widgetMap(appWidgetManager, context).values.flatMap { it.asList() }
}

/**
 * The widget resource a theme server's widget stands for: updateTime is its key, title the theme's
 * name, iconUrl the preview, iconPath the background and summary the style settings.
 */
fun AppDetail.toWidgetState(type: WidgetType): WidgetState =
    WidgetState(
        version = updateTime,
        type = type,
        name = name,
        themeName = title,
        previewUrl = iconUrl.ifEmpty { null },
        backgroundUrl = iconPath.ifEmpty { null },
        config = summary.ifEmpty { null }
    )
