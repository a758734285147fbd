/*
 * Restyles a tab's custom view as the selection moves. ThemeSetActivity.styleTabView draws the
 * selected look; this listener draws the plain look.
 */
package com.elbelix.themechange.changer.theme

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.themechange.magic.widget.R

/** Gives the selected tab of the apply screen its selected look and the others their plain one. */
class TabSelectedListener(private val activity: ThemeSetActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        tab.customView?.let { activity.styleTabView(it) }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // Tabs without a custom view are left as they are.
        val tabView = tab.customView ?: return
        val tabText = tabView.findViewById<TextView>(R.id.tv_item_tab_theme)
        // Plain look: 16sp, default typeface, not selected, indicator INVISIBLE so it keeps its
        // space and the tab doesn't shift.
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        tabText.typeface = Typeface.DEFAULT
        tabText.isSelected = false
        tabView.findViewById<View>(R.id.tab_indicator).visibility = View.INVISIBLE
    }

    /**
     * A reselected tab already has its look.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {}
}
