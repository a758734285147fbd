package com.elbelix.themechange.changer.home

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Theme cards take one column of the grid; any other item (view type 1002) takes the whole row.
 */
class ThemeSpanSizeLookup(val fragment: ThemeFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // A span of 2 is the whole row only while the grid has two columns.
        return if (fragment.themeAdapter.getItemViewType(position) == 1002) 2 else 1
    }
}
