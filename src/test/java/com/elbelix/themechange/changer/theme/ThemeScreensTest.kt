/*
 * Checks the theme detail screen, the apply screen's wallpaper and widget tabs, and the widget
 * preview under Robolectric against the shared StandInServer. ThemeTestSupport builds the themes,
 * opens the detail screen, sets coin balances and polls for conditions, while applyScreen starts
 * ThemeSetActivity with the theme as its "extra_data" Profile. The apply screen's tabs are found
 * by the fragment tags ViewPager2 gives its pages, wallpaper choices go through
 * WallpaperSetDialog, and widget previews open a WidgetFragment inside the widget tab. Before each
 * test, ThemeTestSupport.reset and ShadowWallpaperManager.reset clear what earlier tests left
 * behind.
 */
package com.elbelix.themechange.changer.theme

import android.app.Application
import android.app.WallpaperManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import app.proto2.Profile
import com.elbelix.themechange.changer.MainActivity
import com.elbelix.themechange.changer.coin.CoinActivity
import com.elbelix.themechange.changer.pay.usercenter.UserCenter
import com.elbelix.themechange.changer.result.ResultActivity
import com.elbelix.themechange.changer.widget.WidgetSize
import com.elbelix.themechange.changer.widget.WidgetType
import com.elbelix.themechange.changer.widget.fragment.WidgetFragment
import com.elbelix.themechange.changer.widget.manager.LocalWidgetManager
import com.elbelix.themechange.changer.widget.manager.WidgetStates
import com.themechange.magic.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWallpaperManager
import standin.StandInServer
import java.io.File

/** The theme screens: the detail screen (view report, download), the apply screen's wallpaper and widgets tabs, the widget preview; back from each. */
@RunWith(RobolectricTestRunner::class)
class ThemeScreensTest {
    /**
     * Obtains the shared server once per class; the return value is unused here, and tests call
     * shared() again to read its reports and coin balances.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            StandInServer.shared()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun reset() {
        // Wallpaper state is reset as well, so bitmaps set by an earlier test do not count in
        // later checks.
        ThemeTestSupport.reset()
        ShadowWallpaperManager.reset()
    }

    @Test
    fun downloadShowsProgressStoresTheThemeAndTheButtonThenOpensTheApplyScreen() {
        // The detail screen first loads the theme's images; once loading hides, the background has
        // a drawable and the button reads Download.
        val theme = ThemeTestSupport.theme(7)
        val activity = ThemeTestSupport.openDetail(theme)
        ThemeTestSupport.waitFor { activity.llLoading.visibility == View.GONE }
        assertNotNull(activity.findViewById<ImageView>(R.id.iv_bg).drawable)
        assertEquals("Download", activity.btn.text)
        val progress = mutableListOf<Int>()
        // The observer is on the ViewModel scoped to the activity, the same instance the screen
        // drives, so it sees every progress value posted during the download.
        ViewModelProvider(activity)[ThemeViewModel::class.java].downloadProgress.observeForever { progress.add(it) }

        activity.actionBtn.performClick()
        // The button stays disabled while downloading and is enabled again once the text turns to
        // Apply.
        assertFalse(activity.actionBtn.isEnabled)
        ThemeTestSupport.waitFor { activity.btn.text == "Apply" }
        // the wallpaper, the lock screen and one icon
        assertEquals(listOf(33, 66, 100), progress)
        assertTrue(activity.actionBtn.isEnabled)

        activity.actionBtn.performClick()
        // Tapping Apply starts ThemeSetActivity with the downloaded theme's Profile, whose id is
        // 7.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ThemeSetActivity::class.java.name, next.component!!.className)
        assertEquals(7L, next.getParcelableExtra<Profile>("extra_data")!!.id)

        // A fresh detail screen for the same theme already shows Apply, so the download was stored
        // beyond this activity.
        assertEquals("Apply", ThemeTestSupport.openDetail(theme).btn.text)
    }

    @Test
    fun aThemeWhoseImagesCannotBeLoadedShowsItsPageAndIsNotDownloaded() {
        // A file URI in the temp directory that is never created, used for both image fields so
        // loading them fails.
        val missing = File(System.getProperty("java.io.tmpdir"), "no-such-theme.png").toURI().toString()
        val theme = ThemeTestSupport.theme(16).apply { url = missing; description = missing }
        val activity = ThemeTestSupport.openDetail(theme)
        ThemeTestSupport.waitFor { activity.llLoading.visibility == View.GONE }

        activity.actionBtn.performClick()
        // A failed download re-enables the button, leaves it on Download, and a reopened screen
        // also shows Download.
        ThemeTestSupport.waitFor { activity.actionBtn.isEnabled }
        assertEquals("Download", activity.btn.text)
        assertEquals("Download", ThemeTestSupport.openDetail(theme).btn.text)
    }

    @Test
    fun theDetailScreenReportsTheView() {
        val reports = StandInServer.shared().themes.reports
        val before = reports.size
        ThemeTestSupport.openDetail(ThemeTestSupport.listed(104))
        ThemeTestSupport.waitFor { reports.size > before }
        // Only the reports added by this test are kept; opening catalogue theme 104 adds exactly
        // one, the pair (1, 104).
        assertEquals(listOf(1L to 104L), reports.drop(before).map { it.first to it.second })
    }

    @Test
    fun backFromTheDetailAndApplyScreensReturnsToThePreviousOne() {
        val detail = ThemeTestSupport.openDetail(ThemeTestSupport.theme(11))
        // Close starts MainActivity on tab 0 and finishes; the -9 default makes the check fail if
        // the tab extra is missing.
        detail.findViewById<View>(R.id.iv_close).performClick()
        val main = shadowOf(detail).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(0, main.getIntExtra("extra_tab", -9))
        assertTrue(detail.isFinishing)

        val apply = applyScreen(ThemeTestSupport.theme(12)).get()
        apply.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(apply.isFinishing)
    }

    /**
     * setup() takes the screen to resumed, so its tabs and their fragments exist on return.
     */
    private fun applyScreen(theme: Profile): ActivityController<ThemeSetActivity> = Robolectric.buildActivity(
        ThemeSetActivity::class.java, Intent(app, ThemeSetActivity::class.java).putExtra("extra_data", theme)
    ).setup()

    /**
     * ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, so "f0" is the first
     * tab with default ids.
     */
    private fun ThemeSetActivity.wallpaperTab() = supportFragmentManager.findFragmentByTag("f0") as WallpaperFragment

    private fun WallpaperFragment.button() = requireView().findViewById<TextView>(R.id.tv_action_but)

    /** Taps "use" and picks a choice in the dialog it shows. */
    private fun WallpaperFragment.setWallpaper(choice: Int) {
        // The dialog is added through a fragment transaction, so the looper is idled before
        // looking it up; choice is the id of the option view to click.
        requireView().findViewById<View>(R.id.fl_action_but).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = childFragmentManager.findFragmentByTag("wallpaper_set_dialog") as WallpaperSetDialog
        dialog.requireView().findViewById<View>(choice).performClick()
    }

    @Test
    fun theApplyScreensTabsShowTheirTitles() {
        val tabs = applyScreen(ThemeTestSupport.theme(15)).get().findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Wallpaper", "Icons", "Widgets"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tv_item_tab_theme).text })
    }

    @Test
    fun aLockedWallpaperWithTooFewCoinsOpensTheCoinStoreAndWithEnoughIsUnlocked() {
        // Sunset Glow (catalogue id 103): its wallpaper costs 25
        val theme = ThemeTestSupport.listed(103)
        // 24 coins is one short of the wallpaper's price, so the tap shows the insufficient-coins
        // toast, opens the coin store and leaves the balance at 24.
        ThemeTestSupport.holds(app.packageName, 24)
        val activity = applyScreen(theme).get()
        val wallpaper = activity.wallpaperTab()
        ThemeTestSupport.waitFor { wallpaper.button().text == "Unlock with coins" }
        wallpaper.requireView().findViewById<View>(R.id.fl_action_but).performClick()
        assertEquals(app.getString(R.string.coin_no_insufficient_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(CoinActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(24L, StandInServer.shared().coins.balance(app.packageName))

        // With 40 coins the same tap unlocks it: 40 − 25 leaves 15 on the server and in the local
        // account, the button turns to Use, and nothing more is started.
        ThemeTestSupport.holds(app.packageName, 40)
        wallpaper.requireView().findViewById<View>(R.id.fl_action_but).performClick()
        ThemeTestSupport.waitFor { wallpaper.button().text == "Use" && UserCenter.instance.account?.coins == 15L }
        assertEquals(15L, StandInServer.shared().coins.balance(app.packageName))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anUnlockedWallpaperGoesToTheHomeScreenTheLockScreenOrBothThenTheResultScreenOpens() {
        val activity = applyScreen(ThemeTestSupport.theme(8, unlocked = true)).get()
        val wallpaper = activity.wallpaperTab()
        assertEquals("Use", wallpaper.button().text)
        val wallpapers = shadowOf(WallpaperManager.getInstance(app))
        // Each triple is the dialog option and whether the home and lock screen wallpapers should
        // then be set.
        for ((choice, home, lock) in listOf(
            Triple(R.id.tv_set_wallpaper, true, false),
            Triple(R.id.tv_set_lockscreen, false, true),
            Triple(R.id.tv_set_both, true, true)
        )) {
            // Reset on each pass so a bitmap set by the previous choice does not count for this
            // one.
            ShadowWallpaperManager.reset()
            wallpaper.setWallpaper(choice)
            // Peeking does not consume the intent, so the following nextStartedActivity still
            // returns the result screen.
            ThemeTestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
            val result = shadowOf(activity).nextStartedActivity
            assertEquals(ResultActivity::class.java.name, result.component!!.className)
            assertEquals(home, wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null)
            assertEquals(lock, wallpapers.getBitmap(WallpaperManager.FLAG_LOCK) != null)
            assertEquals("Wallpaper applied", ShadowToast.getTextOfLatestToast())
            // The dialog is dismissed through a posted transaction, so the looper is idled before
            // checking that it is gone.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(wallpaper.childFragmentManager.findFragmentByTag("wallpaper_set_dialog"))
        }
    }

    @Test
    fun downloadingLeavesTheWallpaperLockedWhileItsCoinUnlockIsRemembered() {
        val theme = ThemeTestSupport.theme(9)
        val detail = ThemeTestSupport.openDetail(theme)
        // A downloaded theme's wallpaper still shows Unlock with coins, so downloading alone does
        // not unlock it.
        detail.actionBtn.performClick()
        ThemeTestSupport.waitFor { detail.btn.text == "Apply" }
        val first = applyScreen(theme).get().wallpaperTab()
        ThemeTestSupport.waitFor { first.button().text == "Unlock with coins" }

        // what a successful coin unlock stores
        ViewModelProvider(first)[WallpaperViewModel::class.java].addTheme(theme)
        ThemeTestSupport.waitFor { first.button().text == "Use" }
        // A new apply screen for the same theme also shows Use, so the unlock outlives the first
        // screen.
        val again = applyScreen(theme).get().wallpaperTab()
        ThemeTestSupport.waitFor { again.button().text == "Use" }
    }

    @Test
    fun afterRecreationNoWallpaperDialogIsShownWithoutItsChoices() {
        // The wallpaper dialog is opened, then the screen is recreated while it may still be
        // showing.
        val screen = applyScreen(ThemeTestSupport.theme(13, unlocked = true))
        screen.get().wallpaperTab().requireView().findViewById<View>(R.id.fl_action_but).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val wallpaper = screen.get().wallpaperTab()
        // Any dialog the fragment manager restored must have its listener set again; an empty list
        // also passes.
        assertTrue(wallpaper.childFragmentManager.fragments.filterIsInstance<WallpaperSetDialog>().all { it.listener != null })

        // Choosing the home screen after recreation still sets the system wallpaper.
        wallpaper.setWallpaper(R.id.tv_set_wallpaper)
        ThemeTestSupport.waitFor { shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
    }

    private fun widgetsTab(theme: Profile): WidgetSetFragment {
        val activity = applyScreen(theme).get()
        // Selecting the third page makes ViewPager2 create the widget tab, which carries the tag
        // "f2".
        activity.findViewById<ViewPager2>(R.id.view_pager).currentItem = 2
        return activity.supportFragmentManager.findFragmentByTag("f2") as WidgetSetFragment
    }

    /** The rows of the widget list, laid out. */
    private fun WidgetSetFragment.rows(): List<View> {
        // Measured and laid out at 480 by 800 pixels so the RecyclerView creates its child rows;
        // only rows that fit in that height are returned.
        val list = requireView().findViewById<RecyclerView>(R.id.recycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun WidgetSetFragment.openPreview(row: View): WidgetFragment {
        row.performClick()
        // Waits until the preview fragment is resumed in the tab's child fragments, so its views
        // and buttons exist.
        ThemeTestSupport.waitFor { childFragmentManager.findFragmentByTag("WidgetFragment")?.isResumed == true }
        return childFragmentManager.findFragmentByTag("WidgetFragment") as WidgetFragment
    }

    @Test
    fun theWidgetsTabListsTheThemesWidgetsAndSetMakesAnUnlockedOneThePendingWidget() {
        // An installed widget counts as unlocked and has no lock mark; the one not installed shows
        // its lock.
        val widgets = widgetsTab(ThemeTestSupport.theme(10, false,
            ThemeTestSupport.widget(101, "Clock", installed = true),
            ThemeTestSupport.widget(102, "Calendar", installed = false)))
        ThemeTestSupport.waitFor { widgets.adapter.isUnlocked(101) }
        val rows = widgets.rows()
        assertEquals(listOf("Clock", "Calendar"), rows.map { it.findViewById<TextView>(R.id.tv_widget_name).text })
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.tv_widget_lock).visibility })

        val widgetManager = AppWidgetManager.getInstance(app)
        // Pinning is reported as supported, so setting a widget asks the launcher to place one.
        shadowOf(widgetManager).setRequestPinAppWidgetSupported(true)
        val preview = widgets.openPreview(rows[0])
        // The second page of the preview is the medium size, which the pending widget then
        // carries.
        preview.viewPager!!.currentItem = 1
        preview.btnSet!!.performClick()
        // The scanning view shows while the widget is being set; the preview closes and
        // LocalWidgetManager holds the pending widget once it is done.
        assertEquals(View.VISIBLE, preview.scanView!!.visibility)
        ThemeTestSupport.waitFor { !preview.isAdded && LocalWidgetManager.pendingInfo != null }
        val pending = LocalWidgetManager.pendingInfo!!
        assertEquals(WidgetSize.MEDIUM, pending.widgetItem.widgetSize)
        assertEquals(WidgetType.CLOCK, pending.widgetItem.widgetType)
        assertNotNull(pending.widgetResource)
        // the launcher was asked to place a widget of the size shown
        val provider = ComponentName(app, WidgetStates.provider(WidgetSize.MEDIUM))
        // The pin request leaves exactly one widget id on the provider for the medium size.
        ThemeTestSupport.waitFor { widgetManager.getAppWidgetIds(provider).size == 1 }
    }

    @Test
    fun aWidgetWhoseImageCannotBeLoadedIsNotSetAndClosingThePreviewReturnsToTheList() {
        val missing = File(System.getProperty("java.io.tmpdir"), "no-such-widget.png").toURI().toString()
        val widgets = widgetsTab(ThemeTestSupport.theme(14, false,
            ThemeTestSupport.widget(141, "Broken", installed = true, preview = missing)))
        ThemeTestSupport.waitFor { widgets.adapter.isUnlocked(141) }
        val preview = widgets.openPreview(widgets.rows()[0])

        preview.btnSet!!.performClick()
        // After the failed set the button shows again, the scanning view is hidden, and no widget
        // is left pending.
        ThemeTestSupport.waitFor { preview.btnSet!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, preview.scanView!!.visibility)
        assertNull(LocalWidgetManager.pendingInfo)

        // Closing the preview removes it and leaves the widget tab resumed, back on its list.
        preview.requireView().findViewById<View>(R.id.tv_close).performClick()
        ThemeTestSupport.waitFor { !preview.isAdded }
        assertTrue(widgets.isResumed)
    }
}
