package com.elbelix.themechange.changer.home

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Pull to refresh loads the first page of themes again; load-more asks for the next page.
 */
class RefreshLoadListener(val fragment: ThemeFragment) : OnRefreshLoadMoreListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        fragment.viewModel.loadData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        fragment.viewModel.loadMoreData()
    }
}
