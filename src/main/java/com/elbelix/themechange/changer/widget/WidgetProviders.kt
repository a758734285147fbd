/*
 * Routes the host's update and delete callbacks to WidgetManager, and tags each update with the
 * size of the provider that received it.
 */
package com.elbelix.themechange.changer.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.elbelix.themechange.changer.widget.manager.WidgetManager

/**
 * The home-screen widget of one size: the host's updates and deletions go to WidgetManager.
 */
open class WidgetProvider(private val widgetSize: WidgetSize) : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WidgetManager.handleWidgetUpdate(context, appWidgetIds, widgetSize)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        WidgetManager.handleWidgetDelete(context, appWidgetIds)
    }
}

/**
 * There is one subclass per size because the host tells placed widgets apart by provider
 * component. WidgetStates maps each size to its class.
 */
class SmallWidgetProvider : WidgetProvider(WidgetSize.SMALL)

class MediumWidgetProvider : WidgetProvider(WidgetSize.MEDIUM)

class LargeWidgetProvider : WidgetProvider(WidgetSize.LARGE)
