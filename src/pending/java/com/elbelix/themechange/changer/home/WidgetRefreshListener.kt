package com.elbelix.themechange.changer.home

/**
 * Refresh and load-more both act on the widget tab currently visible in the pager.
 */
class WidgetRefreshListener(val fragment: WidgetFragment) : h6.e_2 {

    /**
     * A pull-to-refresh reloads the first page for the visible tab's fragmentType.
     */
    override fun a(refreshLayout: e6.e_2) {
        (fragment.fragments[fragment.viewPager.currentItem] as WidgetItemFragment)?.let {
            it.fragmentType?.apply {
                it?.viewModel?.loadData(this)
            }
        }
    }

    /**
     * Load-more asks for the next page of the same fragmentType.
     */
    override fun b(refreshLayout: e6.e_2) {
        (fragment.fragments[fragment.viewPager.currentItem] as WidgetItemFragment)?.let {
            it.fragmentType?.apply {
                it?.viewModel?.loadMoreData(this)
            }
        }
    }
}
