/*
 * Hands ViewPager2 a fixed list of ready-made fragments, one page per fragment in list order.
 */
package com.elbelix.themechange.changer.theme

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The apply screen's pages, in tab order. */
class ThemeSetPagerAdapter(activity: FragmentActivity, private val fragments: List<Fragment>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount() = fragments.size

    /**
     * Returns the same instance from the list each time for a position.
     */
    override fun createFragment(position: Int) = fragments[position]
}
