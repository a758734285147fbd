package com.elbelix.themechange.changer.home

import androidx.viewpager2.widget.ViewPager2

/**
 * When another category page shows, load-more takes that category's state: whether its last page
 * said there was nothing more.
 */
class PageChangeListener(val fragment: WidgetFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // A position with no category (widgets unset or too short) leaves the load-more state as
        // it is.
        val typeId = fragment.widgets?.getOrNull(position)?.key ?: return
        // A category with no stored state counts as having more to load.
        fragment.refreshLayout.setNoMoreData(fragment.loadStates[typeId] == true)
    }
}
