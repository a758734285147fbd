package com.elbelix.themechange.changer.news.view

import com.elbelix.themechange.changer.api.NewsRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reports the tap on the adapter's row at [position] to the news server as action 2 (opened), which
 * also marks the news as seen. It runs outside the screen, which finishes right after the tap.
 */
fun reportNewsClick(adapter: NewsAdapter, position: Int) {
    // A row without a record has nothing to report, so the tap is dropped.
    val record = adapter.items[position].record ?: return
    GlobalScope.launch {
        // Sends the record's time and duration with action 2.
        NewsRepository(adapter.context).reportNewsAction(record.timeMillis, record.durationMillis, 2)
    }
}
