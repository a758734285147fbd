package com.elbelix.themechange.changer.news

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.proto.MetricRecord
import com.elbelix.themechange.changer.api.NewsRepository
import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher
import com.elbelix.themechange.changer.dialog.ViewClickHandler
import com.elbelix.themechange.changer.home.HomeDataObserver
import com.elbelix.themechange.changer.news.view.NewsAdapter
import d8.NewsBinding
import kotlinx.coroutines.launch

/**
 * The news screen: the news (refreshed from the server into the cache) as a list, and a marquee of
 * the same items above it. Started with a record (EXTRA_RECORD), it shows that record's page in a
 * panel over the list. Back first moves the page away, then leaves the screen; close leaves at once.
 */
class NewsActivity : AppCompatActivity() {
    lateinit var binding: NewsBinding
    val viewAdapter = NewsAdapter(this)
    private val newsList = MutableLiveData<List<MetricRecord>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.rvNews.layoutManager = LinearLayoutManager(this)
        binding.rvNews.adapter = viewAdapter
        binding.btnBack.setOnClickListener(ViewClickHandler(this, 2))
        binding.btnClose.setOnClickListener(DialogActionClickDispatcher(this, 3))
        // Without a record only the list shows. With one, its host is loaded as the page's URL and
        // the panel opens.
        intent.getParcelableExtra<MetricRecord>(EXTRA_RECORD)?.let {
            binding.tvTitle.text = it.label
            binding.wvNews.loadUrl(it.host)
            binding.scrollLayout.moveToOpen()
        }
        newsList.observe(this, HomeDataObserver(this, 2))
        // lifecycleScope runs on the main thread, so newsList.value can be set directly, and it is
        // cancelled when the screen is destroyed.
        lifecycleScope.launch {
            // The cache is refreshed first; a failed fetch leaves it as it was.
            val repository = NewsRepository(this@NewsActivity)
            repository.updateNews()
            // Reads the cache after the refresh, so it holds the fetched news, or the old cache if
            // the fetch failed.
            newsList.value = repository.allNewsList()
        }
    }

    /** Opens the record's page in a news screen of its own; source tells where it was picked. */
    fun openNews(record: MetricRecord, source: String) {
        // Each pick starts another news screen on top of this one.
        startActivity(
            Intent(this, NewsActivity::class.java)
                .putExtra(EXTRA_RECORD, record)
                .putExtra(EXTRA_SOURCE, source)
        )
    }

    /** Leaves the screen once its page is out of the way; reason tells what asked for it. */
    fun exitWebPage(reason: String) {
        // The screen finishes whatever reason is given.
        finish()
    }

    companion object {
        const val EXTRA_RECORD = "extra_news_record"
        const val EXTRA_SOURCE = "extra_news_source"
    }
}
