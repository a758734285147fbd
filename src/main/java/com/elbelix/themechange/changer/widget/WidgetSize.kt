package com.elbelix.themechange.changer.widget

/**
 * The three widget sizes, one AppWidgetProvider each: 2x2, 4x2 and 4x4 cells.
 */
enum class WidgetSize {
    /**
     * Order matters: WidgetFragment picks the size by page index, so 0, 1 and 2 must stay 2X2, 4X2
     * and 4X4.
     */
    SMALL,
    MEDIUM,
    LARGE
}
