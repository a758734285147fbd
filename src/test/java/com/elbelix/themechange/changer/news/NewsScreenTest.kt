/*
 * Robolectric tests of NewsActivity against the shared server. Opening the activity with no intent
 * lists the fetched news, or the cache when the server refuses, and shows the news in a marquee.
 * Tapping a row finishes the list, reports action 2 to the server, and starts an intent. Opening
 * that intent again as a NewsActivity shows the item's page, where back first collapses the page
 * and then finishes. open waits for items and then advances 100 ms of looper time, and row scrolls
 * the list so its holder exists.
 */
package com.elbelix.themechange.changer.news

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.elbelix.themechange.changer.api.NewsRepository
import com.elbelix.themechange.changer.news.view.ScrollLayout
import com.themechange.magic.widget.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StandInServer.shared()
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The test thread is the main looper, so one shadow is shared for idling and advancing time.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    /** A new install: nothing cached yet. */
    @Before
    fun emptyCache() = resetNews(app)

    private fun open(intent: Intent? = null): NewsActivity {
        val activity = Robolectric.buildActivity(NewsActivity::class.java, intent).setup().get()
        waitUntil { activity.viewAdapter.itemCount > 0 }
        // Runs main-looper posts due within 100 ms, so layout and short delays settle.
        looper.idleFor(Duration.ofMillis(100))
        return activity
    }

    /** The list's row at this position, scrolled into view. */
    private fun row(activity: NewsActivity, position: Int): View {
        activity.binding.rvNews.scrollToPosition(position)
        // Scrolling alone binds nothing until the looper runs the layout.
        looper.idleFor(Duration.ofMillis(100))
        return activity.binding.rvNews.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun theListAndTheMarqueeShowTheNewsFetchedOnOpening() {
        val activity = open()

        val items = activity.viewAdapter.items
        assertEquals(listOf(5101L, 5102L, 5103L, 5104L, 5105L), items.map { it.record!!.timeMillis })
        // rows without an image are text rows (1); the others alternate large (0) and small (2) images
        assertEquals(listOf(0, 1, 2, 0, 1), items.map { it.viewType })
        // Rows 0 to 2 are types 0, 1 and 2, so only the text row hides its image.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), (0..2).map { row(activity, it).findViewById<View>(R.id.iv_img).visibility })
        assertEquals("Mira Hale", row(activity, 0).findViewById<TextView>(R.id.tv_author).text)

        val marquee = activity.binding.mvNews
        // The titles of the visible marquee children.
        fun shown() = (0 until marquee.childCount).map { marquee.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(listOf("Ten calm themes for long evenings"), shown())
        // Advancing one interval plus 1500 ms moves the marquee on to the next news item.
        looper.idleFor(Duration.ofMillis(marquee.interval + 1500))
        assertEquals(listOf("How widgets keep your day in view"), shown())
    }

    @Test
    fun withTheNewsServerDownTheCacheIsShown() {
        // A successful fetch fills the cache before the server starts refusing.
        runBlocking { NewsRepository(app).updateNews() }
        StandInServer.shared().news.refuse = true
        assertEquals(listOf(5101L, 5102L, 5103L, 5104L, 5105L), open().viewAdapter.items.map { it.record!!.timeMillis })
        // Restored here as well as by resetNews before the next test.
        StandInServer.shared().news.refuse = false
    }

    @Test
    fun aTapOpensTheNewsAndReportsItThenBackAndCloseLeave() {
        val list = open()
        // Row 2 holds the news item 5103.
        val record = list.viewAdapter.items[2].record!!
        row(list, 2).performClick()

        assertTrue(list.isFinishing)
        // The report is sent asynchronously.
        waitUntil { StandInServer.shared().news.reports.isNotEmpty() }
        val report = StandInServer.shared().news.reports.single()
        // The report holds the item's timeMillis, its durationMillis and action 2.
        assertEquals(listOf(5103L, record.durationMillis, 2L), listOf(report.firstSeen, report.lastSeen, report.count.toLong()))
        val opened = shadowOf(list).nextStartedActivity
        // The started intent is opened as a fresh NewsActivity, which then shows the page.
        val page = open(opened)
        assertEquals(record.host, shadowOf(page.binding.wvNews).lastLoadedUrl)
        assertEquals("Icon packs that match your wallpaper", page.binding.tvTitle.text)

        page.binding.btnBack.performClick()
        // The first back collapses the scroll layout to EXIT and restores the "News" title without
        // finishing; the second back finishes.
        assertEquals(ScrollLayout.Status.EXIT, page.binding.scrollLayout.currentStatus)
        assertEquals("News", page.binding.tvTitle.text)
        assertFalse(page.isFinishing)
        page.binding.btnBack.performClick()
        assertTrue(page.isFinishing)

        val other = open(opened)
        // Close finishes at once, without collapsing first.
        other.binding.btnClose.performClick()
        assertTrue(other.isFinishing)
    }
}
