package com.elbelix.themechange.changer.widget

/**
 * The kinds of home-screen widget. The server's category key gives the type of a widget resource
 * (WidgetSetViewModel.toWidgetType); PLACE_HOLDER is what a placed widget shows before it has one.
 */
enum class WidgetType {
    /**
     * A new type gets the container factory through LocalWidgetManager.widgetMap.
     */
    CLOCK,
    DIGITAL_CLOCK,
    FUNCTION,
    CALENDAR,
    PLACE_HOLDER
}
