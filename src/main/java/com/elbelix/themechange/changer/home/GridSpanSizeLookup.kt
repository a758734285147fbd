package com.elbelix.themechange.changer.home

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Every widget card takes one column of the grid.
 */
class GridSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    /**
     * Every position spans 1, so the grid's span count alone sets the number of columns.
     */
    override fun getSpanSize(position: Int): Int = 1
}
