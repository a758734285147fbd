package com.elbelix.themechange.changer.theme

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.proto2.Profile
import com.elbelix.themechange.changer.MainActivity
import com.themechange.magic.widget.R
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

/** The theme detail screen: download, then the apply screen; and back from the detail and apply screens. */
@RunWith(RobolectricTestRunner::class)
class ThemeDetailTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            StandInServer.shared()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun reset() = ThemeTestSupport.reset()

    @Test
    fun downloadShowsProgressStoresTheThemeAndTheButtonThenOpensTheApplyScreen() {
        val theme = ThemeTestSupport.theme(7)
        val activity = ThemeTestSupport.openDetail(theme)
        assertEquals("Download", activity.btn.text)
        val progress = mutableListOf<Int>()
        ViewModelProvider(activity)[ThemeViewModel::class.java].downloadProgress.observeForever { progress.add(it) }

        activity.actionBtn.performClick()
        assertFalse(activity.actionBtn.isEnabled)
        ThemeTestSupport.waitFor { activity.btn.text == "Apply" }
        // the wallpaper, the lock screen and one icon
        assertEquals(listOf(33, 66, 100), progress)
        assertTrue(activity.actionBtn.isEnabled)

        activity.actionBtn.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ThemeSetActivity::class.java.name, next.component!!.className)
        assertEquals(7L, next.getParcelableExtra<Profile>("extra_data")!!.id)

        assertEquals("Apply", ThemeTestSupport.openDetail(theme).btn.text)
    }

    @Test
    fun backFromEachScreenReturnsToThePreviousOne() {
        val detail = ThemeTestSupport.openDetail(ThemeTestSupport.theme(11))
        detail.findViewById<View>(R.id.iv_close).performClick()
        val main = shadowOf(detail).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(0, main.getIntExtra("extra_tab", -9))
        assertTrue(detail.isFinishing)

        val apply = Robolectric.buildActivity(
            ThemeSetActivity::class.java,
            Intent(app, ThemeSetActivity::class.java).putExtra("extra_data", ThemeTestSupport.theme(12))
        ).setup().get()
        apply.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(apply.isFinishing)
    }
}
