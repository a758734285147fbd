package db

import android.content.Context
import repository.WidgetRepository

/** The widget table, as the theme screens read it. */
fun widgetDao(context: Context): WidgetRepository = WidgetRepository.get(context)
