package listener

import com.elbelix.themechange.changer.news.NewsActivity
import com.elbelix.themechange.changer.news.NewsItem
import marquee.MarqueeAdapter

/**
 * Opens the news item tapped in the news screen's marquee.
 */
class MarqueeItemClickListener(
    private val adapter: MarqueeAdapter<NewsItem>,
    private val activity: NewsActivity,
) : MarqueeAdapter.OnItemClickListener {
    override fun onItemClick(position: Int) {
        // An item without a record does nothing; "marquee" tells openNews where the tap came from.
        adapter.items[position].record?.let { activity.openNews(it, "marquee") }
    }
}
