/*
 * Applies a load result to one of three screens: it hides the loading indicator, ends the refresh
 * or load-more gesture, then clears or appends adapter items and redraws. Themes tell a fresh load
 * from a paged one by the refresh state, and widgets by the page number kept in the view model.
 * Theme loads also log a success or failure event. News items are wrapped with a random show flag
 * and a layout type, and that same item list then feeds a marquee view.
 */
package com.elbelix.themechange.changer.home

import android.text.TextUtils
import android.view.View

import androidx.collection.SparseArrayCompat
import androidx.lifecycle.Observer

import analytics.EventNameMapper
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.elbelix.themechange.changer.news.NewsActivity
import com.elbelix.themechange.changer.news.NewsItem as NewsItemInfo
import com.elbelix.themechange.changer.news.view.NewsItemBinder
import app.proto.MetricRecord as ProtoMessage
import listener.MarqueeItemClickListener
import marquee.MarqueeAdapter
import app.proto2.Settings2

import kotlin.random.Random

/**
 * Observer shared by three screens; type picks the branch and decides what owner and result must be
 * cast to: 0 is a theme fragment with a theme list, 1 is a widget item fragment with Settings2,
 * anything else is the news activity with a message list.
 */
class HomeDataObserver(
    val owner: Any,
    val type: Int,
) : Observer<Any?> {
    override fun onChanged(result: Any?) {
        when(type) {
            0 -> {
                val themeFragment = owner as ThemeFragment
                val data = result as ThemeListResult
                themeFragment.llLoading.visibility = View.GONE
                themeFragment.llLoading.clearAnimation()
                if (data.response != null && !data.response.themes.isNullOrEmpty()) {

                    // The flag is read once, before finishRefresh runs, so the later choice to
                    // clear or append uses the state from when the data arrived.
                    val isRefreshing = themeFragment.refreshLayout.isRefreshing
                    if (isRefreshing) {
                        themeFragment.refreshLayout.finishRefresh()
                    } else {
                        // Waits 100 ms, reports success, and passes noMoreData as the inverse of
                        // flag, so a false flag stops further load-more.
                        themeFragment.refreshLayout.finishLoadMore(100,true,!data.response.flag)
                    }
                    val adapter = themeFragment.themeAdapter
                    if (isRefreshing) {
                        adapter.items.clear()
                    }
                    adapter.items.addAll(data.response.themes)
                    adapter.notifyDataSetChanged()
                    val title = data.response.themes.joinToString(",") { it.name }
                    EventNameMapper.logEvent(
                        "event_theme_load_result",
                        hashMapOf("result" to "success", "title" to "$title"),
                        null
                    )
                } else {
                    // Only the gesture that is actually running is closed, as a failure.
                    if (themeFragment.refreshLayout.isRefreshing) {
                        themeFragment.refreshLayout.finishRefresh()
                    }
                    if (themeFragment.refreshLayout.state == RefreshState.Loading) {
                        themeFragment.refreshLayout.finishLoadMore(false)
                    }

                    // The failure view replaces the list only when nothing has been loaded yet; a
                    // failed load-more keeps the items already shown.
                    if (themeFragment.themeAdapter.itemCount == 0) {
                        themeFragment.refreshLayout.visibility = View.GONE
                        themeFragment.llLoadFail.visibility = View.VISIBLE
                    }
                    // A response that is present but has no themes is reported as empty data; a
                    // missing response falls back to errorMessage.
                    val failedReason = data.response?.let {
                        "empty data"
                    } ?: data.errorMessage
                    EventNameMapper.logEvent(
                        "event_theme_load_result",
                        hashMapOf("result" to "failed", "reason" to failedReason),
                        null
                    )
                }
            }

            1 -> {
                val itemFragment = owner as WidgetItemFragment
                val data = result as Settings2?
                val parentFragment = (itemFragment.parentFragment as? WidgetFragment)
                // The loading view belongs to the parent, so it is hidden only when the parent is
                // a WidgetFragment.
                parentFragment?.let {
                    it.llLoading.visibility = View.GONE
                    it.llLoading.clearAnimation()
                }
                //判断data和data.widgets有值，如果有值，刷新列表；如果没有值，按失败结束加载
                if (data != null && !data.widgets.isNullOrEmpty()) {
                    (itemFragment.parentFragment as? WidgetFragment)?.let {
                        if (it.refreshLayout.isRefreshing) {
                            it.refreshLayout.finishRefresh()
                        }
                    }
                    (itemFragment.parentFragment as? WidgetFragment)?.finishLoading(
                        itemFragment.fragmentType, true, !data.enabled
                    )
                    // The fragment type must be non-null because it keys the page number map.
                    var widgetDetails = data.widgets
                    if (widgetDetails.isNotEmpty() && itemFragment.fragmentType!=null) {

                        val adapter = itemFragment.adapter
                        // 页码为1时是首次加载，先清空列表
                        val isLoadMore = itemFragment.viewModel.pageNumbers[itemFragment.fragmentType!!] != 1L
                        if (!isLoadMore) {
                            adapter.items.clear()
                        }
                        adapter.items.addAll(widgetDetails)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    (itemFragment.parentFragment as? WidgetFragment)?.let {
                        if (it.refreshLayout.isRefreshing) {
                            it.refreshLayout.finishRefresh()
                        }
                    }
                    (itemFragment.parentFragment as? WidgetFragment)?.finishLoading(
                        itemFragment.fragmentType, false, false
                    )
                }
            }

            else -> {
                val newsActivity = owner as NewsActivity
                // A null result leaves the news list as it is.
                val data = result as List<ProtoMessage>?
                if (data != null) {
                    val newsAdapter = newsActivity.viewAdapter
                    newsAdapter.items.clear()

                    val randomIndexList = mutableListOf<Int>()
                    // Makes size/3 random draws from 0 until size, e.g. 10 items give 3 draws.
                    // Repeated draws can mark fewer items, and fewer than 3 items marks none.
                    for (i in 1..data.size/3) {
                        val index = Random.nextInt(0, data.size)
                        randomIndexList.add(index)
                    }

                    // Position of the current item, checked against the drawn indices.
                    var index = 0
                    // Starts at 2 so the first item with extra gets 0. Items with extra then
                    // alternate 0, 2, 0, while empty or null extra gives 1 without moving the
                    // alternation: extras [a, "", b, c] give 0, 1, 2, 0.
                    var type = 2
                    data.forEach {
                        val isShow = randomIndexList.contains(index)
                        // imageUrl为空的条目用类型1，其余在0和2之间交替
                        val itemType: Int
                        if (TextUtils.isEmpty(it.extra)) {
                            itemType = 1
                        } else {
                            if (type == 0) {
                                type = 2
                            } else {
                                if (type == 2) {
                                    type = 0
                                }
                            }
                            itemType = type
                        }
                        newsAdapter.items.add(
                            NewsItemInfo(
                                isShow,
                                it,
                                itemType
                            )
                        )
                        index++
                    }
                    newsAdapter.notifyDataSetChanged()
                    // The marquee is built only for a non-empty list, and it shares the same item
                    // instance as the news adapter.
                    if (data.isNotEmpty()) {
                        val marqueeView = newsActivity.binding.mvNews
                        val items = newsActivity.viewAdapter.items as ArrayList<NewsItemInfo>
                        val marqueeAdapter = MarqueeAdapter(newsActivity, items)
                        // 注册条目代理，viewType取当前代理数量
                        val delegates = marqueeAdapter.delegateManager.binders as SparseArrayCompat<Any>
                        delegates.put(delegates.size(), NewsItemBinder())
                        marqueeAdapter.onItemClickListener = MarqueeItemClickListener(marqueeAdapter, newsActivity)
                        marqueeView.setAdapter(marqueeAdapter)
                    }
                }
            }
        }

    }
}
