package com.elbelix.themechange.changer.theme

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.proto2.AppDetail
import app.proto2.Profile
import app.proto2.TextPair
import com.elbelix.themechange.changer.api.ThemeOwnApi
import com.elbelix.themechange.changer.pay.usercenter.UserCenter
import com.elbelix.themechange.changer.theme.store.ThemeDatabase
import com.elbelix.themechange.changer.widget.manager.LocalWidgetManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Themes as the theme server describes them (app.proto2.Profile in the decided mapping): those of the
 * stand-in's catalogue, and made-up ones with their images as PNG files on this machine.
 */
object ThemeTestSupport {
    /**
     * One folder shared by all tests; a file with the same name is overwritten.
     */
    private val dir = File(System.getProperty("java.io.tmpdir"), "theme-test-images").apply { mkdirs() }

    fun png(name: String): String {
        val file = File(dir, "$name.png")
        ImageIO.write(BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", file)
        // A file URI lets image loading read the local PNG the same way it reads a server URL.
        return file.toURI().toString()
    }

    fun widget(id: Long, name: String, installed: Boolean, preview: String = png("w$id")) = AppDetail().apply {
        this.name = name
        title = "Ocean"
        iconUrl = preview
        iconPath = png("wbg$id")
        category = "clock"
        updateTime = id
        this.installed = installed
    }

    fun theme(id: Long, unlocked: Boolean = false, vararg widgets: AppDetail) = Profile().apply {
        this.id = id
        name = "Ocean $id"
        url = png("thumb$id")
        path = png("home$id")
        description = png("lock$id")
        createdAt = 30
        lastSeen = 50
        tags = arrayOf(TextPair().apply { key = "Phone"; value = png("icon$id") })
        links = arrayOf(*widgets)
        archived = unlocked
    }

    /** The theme of that id as the stand-in's theme list gives it (its first page). */
    fun listed(id: Long): Profile = ThemeOwnApi.fetchThemeList(1).response!!.profiles.first { it.id == id }

    /** The stand-in's ledger holds [coins] for the app's account (the test's own call), and the app has read the account again. */
    fun holds(account: String, coins: Long) {
        val ledger = StandInServer.shared().coins
        // Spending the whole balance first brings the account to zero, so after the credit it
        // holds exactly coins, whatever earlier tests left.
        ledger.spend(account, ledger.balance(account))
        ledger.credit(account, coins)
        UserCenter.instance.refreshCoins()
        // The refresh completes off the calling thread, so wait until the account read back shows
        // the new amount.
        waitFor { UserCenter.instance.account?.coins == coins }
    }

    /** Opens the detail screen the way a theme click on the main screen does, once it knows whether the theme is downloaded. */
    fun openDetail(theme: Profile): ThemeActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ThemeActivity.launch(host, theme)
        // Starts the activity from the intent the host actually sent, so it gets exactly the
        // extras that launch put in.
        val activity = Robolectric.buildActivity(ThemeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The screen is ready only once isDownloaded has a value; until then it does not yet know
        // whether the theme is downloaded.
        val state = ViewModelProvider(activity)[ThemeViewModel::class.java].isDownloaded
        waitFor { state.value != null }
        return activity
    }

    /** Robolectric keeps singletons between tests: a fresh theme store and no pending widget. */
    fun reset() {
        // Clears the private static instance, so the next access builds a fresh store.
        ThemeDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        LocalWidgetManager.pendingInfo = null
    }

    /** Runs the main looper until the condition holds (image loads and stores finish on other threads). */
    fun waitFor(condition: () -> Boolean) {
        // Fails with "timed out" after 15 s instead of hanging the test run.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives the background threads time to finish work that the main looper then
            // picks up.
            Thread.sleep(20)
        }
    }
}
