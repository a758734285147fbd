/*
 * Turns a category list into the widget tab's pager. It stores the labels on the fragment and
 * rebuilds one item fragment per label, tagged with the label's key. It then installs a fresh
 * pager adapter and links the tabs to the pages through a mediator.
 */
package com.elbelix.themechange.changer.home

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import app.proto2.Label
import com.google.android.material.tabs.TabLayoutMediator
import com.themechange.magic.widget.R

/**
 * Receives the widget categories: one tab and one page (a WidgetItemFragment of that type) per
 * category, the page given by the fragment's "extra_page" argument selected; no category (the
 * request failed) shows the failure view.
 */
class WidgetObserver(val fragment: WidgetFragment, val type: Int) : Observer<ArrayList<Label>> {
    override fun onChanged(value: ArrayList<Label>) {
        val rootView = fragment.rootView
        // An empty list stops the loading animation and hides the refresh layout, so only the
        // failure view is left.
        if (value.isEmpty()) {
            fragment.llLoading.visibility = View.GONE
            fragment.llLoading.clearAnimation()
            fragment.refreshLayout.visibility = View.GONE
            rootView.findViewById<View>(R.id.ll_load_fail).visibility = View.VISIBLE
            return
        }
        fragment.widgets = value
        // Cleared first so that a second delivery does not add its pages after the old ones.
        fragment.fragments.clear()
        value.forEach {
            fragment.fragments.add(WidgetItemFragment().apply { arguments = bundleOf("fragment_type_id" to it.key) })
        }
        fragment.pagerAdapter = WidgetPagerAdapter(fragment)
        fragment.viewPager.adapter = fragment.pagerAdapter
        // The mediator calls this once per position, so tab 0 shows value[0].value.
        TabLayoutMediator(fragment.tabLayout, fragment.viewPager) { tab, position ->
            val tabView = LayoutInflater.from(rootView.context).inflate(R.layout.item_tab_theme, fragment.tabLayout, false)
            tabView.findViewById<TextView>(R.id.tv_item_tab_theme).text = value[position].value
            tab.customView = tabView
        }.attach()
        // A missing argument gives -1, which is outside value.indices, so the pager stays on its
        // first page. With three labels, extra_page 2 selects the third page without animation.
        val page = fragment.arguments?.getInt("extra_page", -1) ?: -1
        if (page in value.indices) {
            fragment.viewPager.setCurrentItem(page, false)
        }
    }
}
