/*
 * Drives screens and dialogs under Robolectric and checks what their clicks do: which activities
 * start, what finishes and which events are logged. freshTracker clears both tracker singletons,
 * so each test reads events from a tracker of its own. logged reads the sender's pending events
 * while holding its lock, and keeps the properties of one event name. The small helpers build a
 * host activity, idle the main looper and click views by id. installStore registers a store
 * activity for market links, so intents to the store page resolve.
 */
package com.elbelix.themechange.changer

import analytics.sync.ThinkingDataTracker.BacklogEntry
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.crashreport.MultiCallbackAdapter
import app.tracking.TrackerImpl
import com.elbelix.themechange.changer.help.HelpActivity
import com.elbelix.themechange.changer.help.HelpCustomizeWidgetsActivity
import com.elbelix.themechange.changer.help.HelpFAQActivity
import com.elbelix.themechange.changer.setting.AboutActivity
import com.elbelix.themechange.changer.upgrade.UpgradeDialog
import com.elbelix.themechange.changer.web.CommonWebActivity
import com.google.android.material.tabs.TabLayout
import com.themechange.magic.widget.R
import common.ExitDialog
import common.WidgetObserver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rating.RatingConfig
import rating.RatingDialog
import tracking.AbstractTracker
import y5.ChromePackageCache
import z6.ActionDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** A tracker of this test's own, whose events wait in memory until an upload is configured. */
    @Before
    fun freshTracker() {
        AbstractTracker.instance = null
        // The cached tracker is private and static, so reflection sets it to null. The next
        // getTracker then builds a new TrackerImpl.
        ChromePackageCache::class.java.getDeclaredField("tracker").apply { isAccessible = true }.set(null, null)
    }

    /** The properties of each [name] event the app logged. */
    private fun logged(name: String): List<JSONObject> {
        val sender = (ChromePackageCache.getTracker(app) as TrackerImpl).eventSender
        // Each pending event is a BacklogEntry whose payload is JSON text. The events are mapped
        // while the sender's lock is held.
        return synchronized(sender) { sender.pendingEvents.map { JSONObject(String((it as BacklogEntry).payload)) } }
            .filter { it.optString("#event_name") == name }.map { it.getJSONObject("properties") }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A plain AppCompatActivity, brought up through setup, to host the fragment dialogs.
     */
    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun click(view: View, id: Int) = view.findViewById<View>(id).performClick()

    @Test
    fun helpOpensFaqWhoseBackCloses() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        click(help.window.decorView, R.id.faq_button)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(HelpFAQActivity::class.java.name, started.component!!.className)
        // The flags must be exactly CLEAR_TOP, not just include it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
        // The FAQ is built from the captured intent. Its back button finishes only the FAQ; help
        // stays open.
        val faq = Robolectric.buildActivity(HelpFAQActivity::class.java, started).setup().get()
        click(faq.window.decorView, R.id.back_button)
        assertTrue(faq.isFinishing)
        assertFalse(help.isFinishing)
    }

    @Test
    fun customizeWidgetsHelpSwitchesMethodsAndCloses() {
        HelpCustomizeWidgetsActivity.start(app)
        // start only records the intent on the application, so the activity is built from that
        // intent here.
        val page = Robolectric.buildActivity(HelpCustomizeWidgetsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Opening the page logs event_help_page_show with the page title.
        assertEquals("How to customize widgets?", logged("event_help_page_show").single().getString("title"))
        val root = page.window.decorView
        assertEquals(View.GONE, root.findViewById<View>(R.id.method_two_layout).visibility)

        // Selecting the second tab hides method one and shows method two.
        root.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        assertEquals(View.GONE, root.findViewById<View>(R.id.method_one_layout).visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.method_two_layout).visibility)
        click(root, R.id.back_button)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aboutShowsVersionAndBackCloses() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        // The shown text must equal the about_version string filled in with the package's
        // versionName.
        assertEquals(app.getString(R.string.about_version, version), about.findViewById<android.widget.TextView>(R.id.about_version).text.toString())
        click(about.window.decorView, R.id.back_button)
        assertTrue(about.isFinishing)
    }

    @Test
    fun updateDialogLaterLogsAndCloses() {
        val host = host()
        UpgradeDialog().show(host.supportFragmentManager, "update")
        // show commits the fragment transaction asynchronously. Idling the main looper adds the
        // dialog before the lookup.
        idle()
        val dialog = host.supportFragmentManager.findFragmentByTag("update") as UpgradeDialog

        click(dialog.requireView(), R.id.later_button)
        idle()
        assertEquals("later", logged("event_update_dialog_click").single().getString("click"))
        // Later logs its click, removes the dialog and starts no activity.
        assertNull(host.supportFragmentManager.findFragmentByTag("update"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** The Play Store is another program: an activity installed for market links. */
    private fun installStore() {
        val store = ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity")
        // An activity in the store's package that takes ACTION_VIEW with the market scheme.
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("market")
        })
        // With checkActivities on, starting an intent that resolves to nothing fails. The store
        // intents must therefore match the filter above.
        shadowOf(app).checkActivities(true)
    }

    @Test
    fun updateDialogUpdateOpensTheStorePage() {
        installStore()
        val host = host()
        UpgradeDialog().show(host.supportFragmentManager, "update")
        idle()

        click(host.supportFragmentManager.findFragmentByTag("update")!!.requireView(), R.id.update_button)
        idle()
        assertEquals("market://details?id=" + app.packageName, shadowOf(app).nextStartedActivity.dataString)
        assertEquals("update", logged("event_update_dialog_click").single().getString("click"))
        assertNull(host.supportFragmentManager.findFragmentByTag("update"))
    }

    /** The main screen, left for another screen and returned to: a stay on home. */
    private fun returnToMain(): MainActivity {
        // On the first screen after a start, the guide must not show yet.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull("not on the first screen of a start", main.get().supportFragmentManager.findFragmentByTag("RatingDialog"))
        // Pause, stop, restart and resume bring main back. The guide then shows, logged with the
        // source home_stay.
        main.pause().stop().restart().resume()
        idle()
        return main.get()
    }

    /** Shows the rating guide on the main screen as the app does, and submits [stars]. */
    private fun rate(stars: Float): MainActivity {
        val main = returnToMain()
        assertEquals("home_stay", logged("event_praise_guide_show").single().getString("source"))
        val dialog = main.supportFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog
        // The rating is set on the bar directly, not by touch, before submit is clicked.
        dialog.ratingBar.rating = stars
        click(dialog.requireView(), R.id.submit_button)
        idle()
        return main
    }

    @Test
    fun fiveStarsMarkRatedAndOpenTheStorePage() {
        installStore()
        val main = rate(5f)

        val store = shadowOf(app).nextStartedActivity
        assertEquals("market://details?id=" + app.packageName, store.dataString)
        // It resolves to the store package through the filter that installStore added.
        assertEquals("com.android.vending", app.packageManager.resolveActivity(store, 0)!!.activityInfo.packageName)
        // Five stars mark the app as rated, open the store page, close the guide and log star 5.
        assertTrue(RatingConfig.Tracker.isRated())
        assertNull(main.supportFragmentManager.findFragmentByTag("RatingDialog"))
        assertEquals(5.0, logged("event_praise_guide_click").single().getDouble("star"), 0.0)
    }

    @Test
    fun fewerStarsShowTheReportToast() {
        installStore()
        val main = rate(3f)

        // Three stars show the report toast, open nothing and leave the app unrated. They still
        // close the guide and log star 3.
        assertEquals(app.getString(R.string.praise_dialog_report), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(RatingConfig.Tracker.isRated())
        assertNull(main.supportFragmentManager.findFragmentByTag("RatingDialog"))
        assertEquals(3.0, logged("event_praise_guide_click").single().getDouble("star"), 0.0)
    }

    @Test
    fun ratingGuideIgnoresNoStarsAndStopsOnceRated() {
        val main = rate(0f)
        // With zero stars, submit does nothing: the dialog stays added and no click is logged.
        assertTrue(main.supportFragmentManager.findFragmentByTag("RatingDialog")!!.isAdded)
        assertTrue(logged("event_praise_guide_click").isEmpty())

        RatingConfig.Tracker.markRated()
        // Once the app is marked rated, coming back to main shows no guide.
        assertNull(returnToMain().supportFragmentManager.findFragmentByTag("RatingDialog"))
        // The main screen closing: the guide is not shown on it.
        val closing = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply { finish() }
        MultiCallbackAdapter(closing).show()
        idle()
        assertNull(closing.supportFragmentManager.findFragmentByTag("RatingDialog"))
    }

    private fun showExit(): Pair<AppCompatActivity, ExitDialog> {
        val host = host()
        ExitDialog().show(host.supportFragmentManager, "exit")
        idle()
        // The host is returned as well, so each check can see whether that host finished.
        return host to host.supportFragmentManager.findFragmentByTag("exit") as ExitDialog
    }

    @Test
    fun exitDialogKeepStaysGoAndExitClose() {
        val (keepHost, keep) = showExit()
        click(keep.requireView(), R.id.keep_button)
        idle()
        // Keep closes only the dialog, and its host stays open.
        assertNull(keepHost.supportFragmentManager.findFragmentByTag("exit"))
        assertFalse(keepHost.isFinishing)

        val (goHost, go) = showExit()
        click(go.requireView(), R.id.go_button)
        // Go finishes the host, and so does exit below.
        assertTrue(goHost.isFinishing)

        val (exitHost, exit) = showExit()
        click(exit.requireView(), R.id.exit_button)
        assertTrue(exitHost.isFinishing)
        // The three clicks log keep, go and exit, in that order.
        assertEquals(listOf("keep", "go", "exit"), logged("event_exit_dialog_click").map { it.getString("click") })
    }

    @Test
    fun actionDialogPerformsItsAction() {
        var performed = 0
        // The action counts its calls. A click on the button must run it once and close the
        // dialog.
        val dialog = ActionDialog(host(), "Clear the cache?", "Clear") { performed++ }
        dialog.show()
        assertEquals("Clear", dialog.findViewById<android.widget.TextView>(R.id.action_button)!!.text.toString())

        dialog.findViewById<View>(R.id.action_button)!!.performClick()
        assertEquals(1, performed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun commonWebPageLoadsItsUrlAndCloses() {
        val url = ThemeApp.baseUrl() + "help.html"
        val intent = Intent(app, CommonWebActivity::class.java).putExtra(CommonWebActivity.EXTRA_URL, url)
        val page = Robolectric.buildActivity(CommonWebActivity::class.java, intent).setup().get()
        // The page loads exactly the URL passed in EXTRA_URL.
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        click(page.window.decorView, R.id.close_button)
        assertTrue(page.isFinishing)
    }

    @Test
    fun widgetObserverCloseFinishesItsActivity() {
        val host = host()
        // commitNow adds the fragment synchronously, so its close button can be found at once.
        // Clicking it finishes the host activity.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, WidgetObserver()).commitNow()
        click(host.window.decorView, R.id.close_button)
        assertTrue(host.isFinishing)
    }
}
