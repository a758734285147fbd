/*
 * Sends the widget screen's pull-to-refresh and load-more gestures to the view model of the item
 * fragment on the selected pager page. It passes that fragment's type, and nothing is requested
 * when the type is null.
 */
package com.elbelix.themechange.changer.home

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class WidgetRefreshListener(val fragment: WidgetFragment) : OnRefreshLoadMoreListener {

    override fun onRefresh(refreshLayout: RefreshLayout) {
        (fragment.fragments[fragment.viewPager.currentItem] as WidgetItemFragment)?.let {
            it.fragmentType?.apply {
                it?.viewModel?.loadData(this)
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        (fragment.fragments[fragment.viewPager.currentItem] as WidgetItemFragment)?.let {
            it.fragmentType?.apply {
                it?.viewModel?.loadMoreData(this)
            }
        }
    }
}
