package com.elbelix.themechange.changer.theme

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.proto2.AppDetail
import app.proto2.Profile
import app.proto2.TextPair
import com.elbelix.themechange.changer.theme.store.ThemeDatabase
import com.elbelix.themechange.changer.widget.manager.LocalWidgetManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Themes as the theme server describes them (app.proto2.Profile in the decided mapping), with their
 * images as PNG files on this machine until the stand-in's catalogue serves them.
 */
object ThemeTestSupport {
    private val dir = File(System.getProperty("java.io.tmpdir"), "theme-test-images").apply { mkdirs() }

    fun png(name: String): String {
        val file = File(dir, "$name.png")
        ImageIO.write(BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", file)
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

    /** Opens the detail screen the way a theme click on the main screen does, once it knows whether the theme is downloaded. */
    fun openDetail(theme: Profile): ThemeActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ThemeActivity.launch(host, theme)
        val activity = Robolectric.buildActivity(ThemeActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val state = ViewModelProvider(activity)[ThemeViewModel::class.java].isDownloaded
        waitFor { state.value != null }
        return activity
    }

    /** Robolectric keeps singletons between tests: a fresh theme store and no pending widget. */
    fun reset() {
        ThemeDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        LocalWidgetManager.pendingInfo = null
    }

    /** Runs the main looper until the condition holds (image loads and stores finish on other threads). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
