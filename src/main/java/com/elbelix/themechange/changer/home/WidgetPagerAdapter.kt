package com.elbelix.themechange.changer.home

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The pages of the widget tab: the fragment's category pages.
 */
class WidgetPagerAdapter(val fragment: WidgetFragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = fragment.fragments.size

    /**
     * The pages come from the fragment's list, which must be filled before this adapter is set.
     */
    override fun createFragment(position: Int): Fragment = fragment.fragments[position]
}
