/*
 * Keeps the category tabs' look in step with the selection. The widget fragment styles a newly
 * selected tab, and this listener resets an unselected one to 15sp regular text with its indicator
 * hidden.
 */
package com.elbelix.themechange.changer.home

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.themechange.magic.widget.R

/**
 * Styles the selected category tab (large bold title, indicator) and returns the others to plain.
 */
class TabListener(val fragment: WidgetFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        tab.customView?.let { fragment.styleSelectedTab(it) }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // A tab with no custom view has nothing to restyle.
        val view = tab.customView ?: return
        val tabTitle = view.findViewById<TextView>(R.id.tv_item_tab_theme)
        tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tabTitle.typeface = Typeface.DEFAULT
        view.findViewById<View>(R.id.tab_indicator).visibility = View.INVISIBLE
    }

    /**
     * Reselection changes nothing, since the tab keeps its selected style.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
