/*
 * Launches MainActivity on a chosen tab and checks the theme and widget tabs as they page through
 * the server's catalogue. It covers first pages, load-more until the server reports no more pages,
 * pull-to-refresh, opening items, the failure view with reload, and a failed load-more. waitUntil
 * advances the main looper's clock by 20 ms before each check so that delayed posts run. Tracked
 * events are counted from both the backlog files and what the server has received, and the theme
 * service is brought back up after each test.
 */
package com.elbelix.themechange.changer.home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.proto2.Profile
import app.tracking.TrackerImpl
import com.elbelix.themechange.changer.MainActivity
import com.elbelix.themechange.changer.theme.ThemeActivity
import com.elbelix.themechange.changer.widget.MyWidgetActivity
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.themechange.magic.widget.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import y5.ChromePackageCache
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The home tabs in the main screen, with the stand-in theme server (catalogue.json) in-process. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.shared()
        }
    }

    @After
    fun serverUp() {
        // Runs even after a failing test, so a service left down cannot break the tests that
        // follow.
        server.themes.down = false
    }

    /**
     * extra_tab picks the tab: 0 is the theme tab and 1 is the widget tab.
     */
    private fun launch(tab: Int): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("extra_tab", tab)).setup().get()

    /**
     * Idles the main looper for 20 ms of its clock before each check, so delayed runnables also
     * run. It fails with the step's name after 20 seconds.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.nanoTime() < end) { "timed out: $what" }
            Thread.sleep(10)
        }
    }

    /**
     * The main screen tags its tab fragments main_tab_ followed by the index.
     */
    private fun themeTab(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("main_tab_0") as ThemeFragment
    private fun widgetTab(activity: MainActivity) = activity.supportFragmentManager.findFragmentByTag("main_tab_1") as WidgetFragment
    private fun themeNames(fragment: ThemeFragment) = fragment.themeAdapter.items.map { (it as Profile).name }
    /**
     * Returns null until the view holder at that position exists; the tests use this as the sign
     * that a page is shown.
     */
    private fun cardTitle(recycler: RecyclerView, position: Int) =
        recycler.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.title)?.text?.toString()

    /** The page of the widget tab's category [index], once its view exists. */
    private fun widgetPage(fragment: WidgetFragment, index: Int) =
        (fragment.fragments.getOrNull(index) as WidgetItemFragment?)?.takeIf { it.view != null }
    private fun widgetNames(fragment: WidgetFragment, index: Int) = widgetPage(fragment, index)?.adapter?.items?.map { it.name }
    /** Each category page with a view has its first widgets: no page's first load can still end a load-more. */
    private fun pagesLoaded(fragment: WidgetFragment) = fragment.fragments.indices.all { widgetNames(fragment, it)?.isNotEmpty() ?: true }
    /** Lets the layout's delayed end of the last load (100 ms) run, which would otherwise cancel a load-more just begun. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /** The tracked events of that name: those in the tracker's backlog and those it uploaded. */
    private fun tracked(name: String): List<JSONObject> {
        val backlog = (ChromePackageCache.getTracker(ApplicationProvider.getApplicationContext()) as TrackerImpl).eventSender.backlog
        backlog.executor.submit {}.get(10, TimeUnit.SECONDS)
        val stored = backlog.directory.listFiles()!!.map { backlog.readEntry(it) }.filter { it.type == 0 }
            .map { JSONObject(String(it.payload)) }
        // Uploaded events leave the backlog and show up on the server, so both sources are joined
        // before filtering by #event_name.
        return (stored + server.tracking.events()).filter { it.optString("#event_name") == name }
    }

    @Test
    fun themeTabShowsPagesUntilTheServerHasNoMoreAndTracksTheLoads() {
        // The title property of a load result is expected to be the loaded names joined by commas.
        val firstPage = "Ocean Breeze,Forest Trail,Sunset Glow,Neon City"
        fun firstPageResults() = tracked("event_theme_load_result").map { it.getJSONObject("properties") }
            .count { it.optString("title") == firstPage && it.optString("result") == "success" }
        // Counts are taken before launch, so the test asserts increases rather than totals.
        val loads = tracked("event_theme_load").size
        val results = firstPageResults()
        val activity = launch(0)
        val fragment = themeTab(activity)
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_theme)

        waitUntil("first page") { cardTitle(recycler, 0) != null }
        assertEquals(firstPage.split(","), themeNames(fragment))
        assertEquals("Ocean Breeze", cardTitle(recycler, 0))
        val image = recycler.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.iv)
        waitUntil("card image") { image.drawable != null }

        settle()
        assertTrue(fragment.refreshLayout.autoLoadMore())
        // Waiting for state None as well makes sure the load-more has ended, not just that the
        // items arrived.
        waitUntil("second page") { fragment.themeAdapter.itemCount == 6 && fragment.refreshLayout.state == RefreshState.None }
        assertEquals(listOf("Desert Dune", "Arctic Night"), themeNames(fragment).drop(4))
        assertFalse("the server said there are no more pages", fragment.refreshLayout.autoLoadMore())

        waitUntil("events tracked") { firstPageResults() > results }
        assertTrue(tracked("event_theme_load").size > loads)
    }

    @Test
    fun pullToRefreshLoadsTheFirstPageAgain() {
        val fragment = themeTab(launch(0))
        waitUntil("first page") { fragment.themeAdapter.itemCount == 4 }
        // Two pages are loaded first, so the refresh has more to replace.
        settle()
        fragment.refreshLayout.autoLoadMore()
        waitUntil("second page") { fragment.themeAdapter.itemCount == 6 && fragment.refreshLayout.state == RefreshState.None }

        assertTrue(fragment.refreshLayout.autoRefresh())
        // The refresh replaces the six items with page 1's four rather than adding to them.
        waitUntil("refreshed") { fragment.themeAdapter.itemCount == 4 && fragment.refreshLayout.state == RefreshState.None }
        assertEquals(listOf("Ocean Breeze", "Forest Trail", "Sunset Glow", "Neon City"), themeNames(fragment))
    }

    @Test
    fun themeClickOpensTheThemeDetail() {
        val activity = launch(0)
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_theme)
        waitUntil("first page") { cardTitle(recycler, 1) != null }

        // Clicking the second card opens ThemeActivity with that theme as the tr_data_entity
        // extra.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ThemeActivity::class.java.name, started.component!!.className)
        assertEquals("Forest Trail", started.getParcelableExtra<Profile>("tr_data_entity")!!.name)
    }

    @Test
    fun widgetTabShowsCategoriesAndTheirWidgets() {
        val fragment = widgetTab(launch(1))
        // The first category's page, and every other page that has a view, must hold widgets
        // before the tab titles are read.
        waitUntil("categories and the first one's widgets") { widgetNames(fragment, 0)?.size == 4 && pagesLoaded(fragment) }
        assertEquals(listOf("Clock", "Digital clock", "Control panel", "Calendar"), (0 until fragment.tabLayout.tabCount)
            .map { fragment.tabLayout.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_item_tab_theme).text.toString() })
        assertEquals(listOf("Ocean clock", "Forest clock", "Sunset clock", "Neon clock"), widgetNames(fragment, 0))
        assertEquals(View.GONE, fragment.llLoading.visibility)

        settle()
        assertTrue(fragment.refreshLayout.autoLoadMore())
        waitUntil("second page") { widgetNames(fragment, 0)?.size == 6 && fragment.refreshLayout.state == RefreshState.None }
        assertEquals(listOf("Desert clock", "Arctic clock"), widgetNames(fragment, 0)!!.drop(4))
        assertFalse("the server said there are no more pages", fragment.refreshLayout.autoLoadMore())

        // Selecting tab 2 moves the pager to the control panels, which load their own first page.
        fragment.tabLayout.getTabAt(2)!!.select()
        waitUntil("control panels") { widgetNames(fragment, 2)?.size == 2 }
        assertEquals(listOf("Forest panel", "Desert panel"), widgetNames(fragment, 2))
        assertEquals(2, fragment.viewPager.currentItem)

        // on to the calendars and back to the clocks: their page is rebuilt from page 1, and
        // load-more fetches page 2 again
        fragment.tabLayout.getTabAt(3)!!.select()
        // Going back after this wait rebuilds the clock page rather than reusing it.
        waitUntil("clock page gone") { widgetPage(fragment, 0) == null }
        fragment.tabLayout.getTabAt(0)!!.select()
        waitUntil("clocks again") { widgetNames(fragment, 0)?.size == 4 && pagesLoaded(fragment) && fragment.refreshLayout.state == RefreshState.None }
        // results within the layout's 100 ms: Clock's old end, the digital clocks' only page, then
        // Clock's first page, as their observers end them; the last one's state stands
        fragment.finishLoading("clock", true, true)
        fragment.finishLoading("time", true, true)
        fragment.finishLoading("clock", true, false)
        // After settle, the layout's state comes from the last call, which left more pages, so
        // load-more starts and fetches page 2 again.
        settle()
        assertTrue(fragment.refreshLayout.autoLoadMore())
        waitUntil("second page again") { widgetNames(fragment, 0)?.size == 6 && fragment.refreshLayout.state == RefreshState.None }
    }

    @Test
    fun myWidgetOpensTheUsersWidgets() {
        val activity = launch(1)
        activity.findViewById<View>(R.id.my_widget).performClick()

        assertEquals(MyWidgetActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun failureViewThenReloadBringsTheListsBack() {
        // With the theme service down, both tabs show their failure view and hide the refresh
        // layout. The theme tab also hides its loading view.
        server.themes.down = true
        val activity = launch(0)
        val themes = themeTab(activity)
        waitUntil("theme failure view") { themes.llLoadFail.visibility == View.VISIBLE }
        assertEquals(View.GONE, themes.refreshLayout.visibility)
        assertEquals(View.GONE, themes.llLoading.visibility)

        activity.findViewById<TabLayout>(R.id.main_tabs).getTabAt(1)!!.select()
        val widgets = widgetTab(activity)
        waitUntil("widget failure view") { widgets.rootView.findViewById<View>(R.id.ll_load_fail).visibility == View.VISIBLE }
        assertEquals(View.GONE, widgets.refreshLayout.visibility)

        // Bringing the service back up and tapping reload on the widget tab restores that tab's
        // list; the theme tab is reloaded separately below.
        server.themes.down = false
        widgets.rootView.findViewById<View>(R.id.tv_fail_reload).performClick()
        waitUntil("widgets back") { widgetNames(widgets, 0)?.size == 4 }
        assertEquals(View.GONE, widgets.rootView.findViewById<View>(R.id.ll_load_fail).visibility)
        assertEquals(View.VISIBLE, widgets.refreshLayout.visibility)

        activity.findViewById<TabLayout>(R.id.main_tabs).getTabAt(0)!!.select()
        themes.requireView().findViewById<View>(R.id.tv_fail_reload).performClick()
        waitUntil("themes back") { themes.themeAdapter.itemCount == 4 && themes.llLoading.visibility == View.GONE }
        assertEquals(View.VISIBLE, themes.refreshLayout.visibility)
        assertNotNull(activity.findViewById<RecyclerView>(R.id.recycler_theme).findViewHolderForAdapterPosition(0))
    }

    @Test
    fun failedLoadMoreKeepsWhatIsShown() {
        val activity = launch(0)
        val themes = themeTab(activity)
        waitUntil("first page") { themes.themeAdapter.itemCount == 4 }
        // The service goes down only after the first page, so load-more fails, the four items
        // stay, and the failure view stays hidden.
        server.themes.down = true
        assertTrue(themes.refreshLayout.autoLoadMore())
        waitUntil("theme load-more ended") { themes.refreshLayout.state == RefreshState.None }
        assertEquals(4, themes.themeAdapter.itemCount)
        assertEquals(View.GONE, themes.llLoadFail.visibility)

        server.themes.down = false
        activity.findViewById<TabLayout>(R.id.main_tabs).getTabAt(1)!!.select()
        val widgets = widgetTab(activity)
        waitUntil("first widget page") { widgetNames(widgets, 0)?.size == 4 }
        // The widget tab is checked the same way on its first category.
        server.themes.down = true
        assertTrue(widgets.refreshLayout.autoLoadMore())
        waitUntil("widget load-more ended") { widgets.refreshLayout.state == RefreshState.None }
        assertEquals(4, widgetNames(widgets, 0)!!.size)
        assertEquals(View.GONE, widgets.rootView.findViewById<View>(R.id.ll_load_fail).visibility)
    }
}
