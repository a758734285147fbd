/*
 * Robolectric tests that drive the icon-replacement flow against the shared StandInServer. Before
 * each test a fixed set of packages is installed. Then the theme apply screen or the icons page is
 * built, and helpers lay out its RecyclerView, open the ChoiceIconsDialog, search it and pick an
 * app. Apply is then pressed and the result is read back from ShortcutManager's pinned shortcuts.
 * The server object is held statically and kept across tests, so any test that takes the theme
 * server down depends on the @After hook to bring it back. Waits idle the main looper and sleep,
 * so that work on other threads can post its results.
 */
package com.elbelix.themechange.changer.icons

import android.app.AppOpsManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.shortcut.MiuiShortcutChecker
import com.elbelix.themechange.changer.api.ThemeOwnApi
import com.elbelix.themechange.changer.dialog.ChoiceIconsDialog
import com.elbelix.themechange.changer.dialog.ShortcutPermissionDialog
import com.elbelix.themechange.changer.theme.ThemeSetActivity
import com.themechange.magic.widget.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** The icons tab of the apply screen and the icons page, the app chooser and the MIUI shortcut permission. */
@RunWith(RobolectricTestRunner::class)
class IconsTest {
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.shared()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The chooser test later sees only Gmail, Maps and Notes, so the other three are left out:
     * Settings with uid 1000, Service with no launcher activity, and Themes, which is this app's
     * own package.
     */
    @Before
    fun installApps() {
        install("com.example.maps", "Maps", 10101)
        install("com.example.gmail", "Gmail", 10102)
        install("com.example.notes", "Notes", 10103)
        install("com.android.settings", "Settings", 1000)
        install("com.example.service", "Service", 10104, launchable = false)
        install(app.packageName, "Themes", 10105)
    }

    /**
     * Tests that set down to true would otherwise leave the theme server off for every later test
     * that shares it.
     */
    @After
    fun serverUp() {
        server.themes.down = false
    }

    /**
     * The app's own package is already known to the package manager, so only the others get a
     * PackageInfo. The uid and launcher activity are then set on every package, this one included.
     */
    private fun install(packageName: String, label: String, uid: Int, launchable: Boolean = true) {
        val packages = shadowOf(app.packageManager)
        if (packageName != app.packageName) {
            packages.installPackage(PackageInfo().apply {
                this.packageName = packageName
                applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
            })
        }
        // Changes the info the shadow package manager hands out, so later lookups see this uid.
        packages.getInternalMutablePackageInfo(packageName).applicationInfo.uid = uid
        if (launchable) {
            val main = ComponentName(packageName, "$packageName.Main")
            packages.addActivityIfNotPresent(main)
            packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /**
     * Polls for up to 20 seconds. Each round idles the main looper so posted callbacks run, then
     * sleeps 20 ms so background work can progress. Once time runs out, check throws
     * IllegalStateException("timed out").
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The apply screen of the catalogue's first theme as the theme list gives it, on its icons tab once listed. */
    private fun iconsTab(): IconsDetailsFragment {
        // The theme list needs the server up; the first profile is what the apply screen receives
        // as "extra_data".
        val theme = ThemeOwnApi.fetchThemeList(1).response!!.profiles.first()
        val activity = Robolectric.buildActivity(
            ThemeSetActivity::class.java, Intent(app, ThemeSetActivity::class.java).putExtra("extra_data", theme)
        ).setup().get()
        // Moving the pager to item 1 creates the icons tab, which FragmentStateAdapter tags "f1"
        // when item ids are positions.
        activity.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).currentItem = 1
        val tab = activity.supportFragmentManager.findFragmentByTag("f1") as IconsDetailsFragment
        // Both conditions are needed: items listed and the progress bar hidden.
        waitFor { tab.adapter.itemCount > 0 && tab.requireView().findViewById<View>(R.id.pb_loading).visibility == View.GONE }
        return tab
    }

    private fun RecyclerView.row(position: Int): View {
        // Views are not laid out here on their own. Measuring exactly 480 by 1200 and laying out
        // makes the RecyclerView bind holders for the rows that fit; a row outside that window has
        // no holder, and the !! throws.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1200)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun IconsDetailsFragment.row(position: Int) = requireView().findViewById<RecyclerView>(R.id.rv_icons).row(position)

    /** Opens the chooser from the icon's row and waits for its app list. */
    private fun IconsDetailsFragment.openChooser(position: Int): ChoiceIconsDialog {
        // Idling commits the dialog's fragment transaction, so it can be found in
        // childFragmentManager by tag.
        row(position).findViewById<View>(R.id.tv_choose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = childFragmentManager.findFragmentByTag("ChoiceIconsDialog") as ChoiceIconsDialog
        // The loading view hides once the app list has loaded.
        waitFor { dialog.binding.loadingView.visibility == View.GONE }
        return dialog
    }

    /**
     * Labels in adapter order, after any filtering.
     */
    private fun ChoiceIconsDialog.labels() = adapter!!.items.map { it.label.toString() }

    private fun ChoiceIconsDialog.search(text: String) {
        // Setting the text starts the filter; idling applies it to the adapter.
        binding.searchInput.setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Chooses the app of that label for the icon's row: search, pick the first match. */
    private fun IconsDetailsFragment.choose(position: Int, label: String) {
        // The pick is row 0 of the filtered list, so the label must make its app the first match:
        // "Maps" leaves only Maps, as the chooser test shows for "Ma".
        val dialog = openChooser(position)
        dialog.search(label)
        dialog.binding.iconList.row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Read from Robolectric's ShortcutManager, which records each pin request.
     */
    private fun pinned() = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts

    @Test
    fun theIconsTabListsTheThemesIconsAndApplyingPinsAShortcutWithTheIconForEachChosenApp() {
        val tab = iconsTab()
        // The theme's icons are Phone, Messages and Camera. Maps goes to Phone (row 0) and Notes
        // to Camera (row 2), while Messages keeps no app and yields no shortcut.
        assertEquals(listOf("Phone", "Messages", "Camera"), (0..2).map { tab.row(it).findViewById<TextView>(R.id.tv_label).text.toString() })

        tab.choose(0, "Maps")
        assertTrue(tab.childFragmentManager.findFragmentByTag("ChoiceIconsDialog") == null)
        assertEquals("Maps", tab.row(0).findViewById<TextView>(R.id.tv_app).text.toString())
        tab.choose(2, "Notes")

        tab.requireView().findViewById<View>(R.id.tv_apply).performClick()
        // Pinning is asynchronous, so the test waits for exactly two shortcuts.
        waitFor { pinned().size == 2 }
        // Sorted because the pin order is not what is checked.
        val shortcuts = pinned().sortedBy { it.shortLabel.toString() }
        assertEquals(listOf("Maps", "Notes"), shortcuts.map { it.shortLabel.toString() })
        assertEquals(listOf("com.example.maps", "com.example.notes"), shortcuts.map { it.intent!!.component!!.packageName })
        // drawn with the theme's phone and camera icons (the stand-in's images of one colour each)
        val colours = shortcuts.map { (it.icon.loadDrawable(app) as BitmapDrawable).bitmap.getPixel(1, 1) and 0xFFFFFF }
        assertEquals(listOf(0x215382, 0x3770A6), colours)
    }

    @Test
    fun onMiuiWithTheShortcutOpDeniedApplyingShowsThePermissionDialogWhoseButtonOpensTheAppsSettings() {
        // The system property makes the device look like MIUI. Op 10017 set to MODE_IGNORED for
        // this app's uid is the case MiuiShortcutChecker treats as denied.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140")
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(10017, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        val tab = iconsTab()
        tab.choose(0, "Maps")

        tab.requireView().findViewById<View>(R.id.tv_apply).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = tab.requireActivity()
        // On the MIUI path the dialog sits on the activity's fragment manager, not the tab's, and
        // nothing gets pinned.
        val dialog = activity.supportFragmentManager.findFragmentByTag("ShortcutPermissionDialog") as ShortcutPermissionDialog
        assertTrue(pinned().isEmpty())

        dialog.binding.btnConfirm.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity takes the next intent the activity started, here the settings screen
        // opened by the confirm button.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        // Confirming also dismisses the dialog.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ShortcutPermissionDialog"))
    }

    @Test
    fun theChooserListsLaunchableUserAppsButThisOneFiltersByTheTypedLabelAndCloses() {
        // The standalone icons page, opened with a theme id rather than a theme object.
        val page = Robolectric.buildActivity(
            IconsDetailsActivity::class.java, Intent(app, IconsDetailsActivity::class.java).putExtra("key_theme_id", 101L)
        ).setup().get()
        val icons = page.supportFragmentManager.fragments.single() as IconsDetailsFragment
        waitFor { icons.adapter.itemCount == 3 }
        val dialog = icons.openChooser(1)
        // Sorted because the list order is not checked.
        assertEquals(listOf("Gmail", "Maps", "Notes"), dialog.labels().sorted())
        assertNull(dialog.binding.loadingIcon.animation)

        // Matching is case-sensitive: "Ma" matches only Maps, and "ma" matches only Gmail, since
        // "Maps" holds "Ma" but not "ma".
        dialog.search("Ma")
        assertEquals(listOf("Maps"), dialog.labels())
        dialog.search("ma")
        assertEquals(listOf("Gmail"), dialog.labels())

        dialog.binding.closeButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(icons.childFragmentManager.findFragmentByTag("ChoiceIconsDialog"))
        // Closing without a pick leaves row 1 showing the no-app text.
        assertEquals(R.string.icons_no_app.let { app.getString(it) }, icons.row(1).findViewById<TextView>(R.id.tv_app).text.toString())

        page.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun withoutTheThemeServerTheTabListsTheCallersIconsAndApplyingWithoutAnAppAsksForOne() {
        // Fetched before the server goes down, because the theme list itself comes from the
        // server.
        val theme = ThemeOwnApi.fetchThemeList(1).response!!.profiles.first()
        server.themes.down = true
        val activity = Robolectric.buildActivity(
            ThemeSetActivity::class.java, Intent(app, ThemeSetActivity::class.java).putExtra("extra_data", theme)
        ).setup().get()
        val tab = activity.supportFragmentManager.findFragmentByTag("f1") as IconsDetailsFragment
        // Only the progress bar is awaited, because the fallback list can appear without a server
        // reply.
        waitFor { tab.requireView().findViewById<View>(R.id.pb_loading).visibility == View.GONE }
        // With the server down, the tab's icons are the keys of the theme's own tags.
        assertEquals(theme.tags.map { it.key }, tab.icons.map { it.key })

        tab.requireView().findViewById<View>(R.id.tv_apply).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Apply with no app chosen only shows a toast.
        assertEquals(app.getString(R.string.icons_choose_first), ShadowToast.getTextOfLatestToast())
        assertTrue(pinned().isEmpty())
    }

    @Test
    fun theMiuiCheckTakesOverOnlyOnMiuiWithTheOpDenied() {
        // A bare FragmentActivity is enough for the checker to show its dialog.
        val activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // Sets op 10017 for this app's uid to the given mode and runs the checker once.
        fun check(mode: Int): Boolean {
            ops.setMode(10017, app.applicationInfo.uid, app.packageName, mode)
            return MiuiShortcutChecker.INSTANCE.check(activity)
        }
        // Without the MIUI property, even MODE_IGNORED is not taken over.
        assertEquals(false, check(AppOpsManager.MODE_IGNORED))
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140")
        // allowed, "ask" (MIUI's 5), errored: the launcher may be asked
        assertEquals(listOf(false, false, false), listOf(AppOpsManager.MODE_ALLOWED, 5, AppOpsManager.MODE_ERRORED).map { check(it) })
        // Only MODE_IGNORED on MIUI returns true.
        assertTrue(check(AppOpsManager.MODE_IGNORED))
        // Idling commits the dialog the checker showed.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ShortcutPermissionDialog") is ShortcutPermissionDialog)
    }
}
