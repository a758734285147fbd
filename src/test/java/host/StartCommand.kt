package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.splash.PrivacyPolicyActivity
import com.themechange.magic.widget.R
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File

/**
 * The start command (README), not part of the test run: starts the stand-in server, launches the app
 * through the manifest's launcher intent, lets it settle, prints the texts on screen and writes a
 * screenshot to target/start-screen.png. With -Dstart.accept=true it ticks and confirms the privacy
 * policy, so that the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartCommand {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Calling shared() here starts the server before the test launches the app.
            println("Stand-in server at " + StandInServer.shared().baseUrl())
        }
    }

    private val app = ApplicationProvider.getApplicationContext<ThemeApp>()

    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen = follow(launcher)
        // Without start.accept=true the run ends on the privacy policy screen.
        if (screen is PrivacyPolicyActivity && System.getProperty("start.accept") == "true") {
            screen.findViewById<View>(R.id.cb_policy).performClick()
            screen.findViewById<View>(R.id.tv_confirm).performClick()
            screen = follow(shadowOf(screen).nextStartedActivity)
        }
        settle(screen)
        val root = screen.window.decorView
        println("Screen: " + screen.javaClass.name)
        texts(root).forEach { println("  " + it) }
        // The qualifiers give 360x640 dp at xhdpi (2 px per dp), so a full-screen decor view makes
        // a 720x1280 px bitmap.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Needs GraphicsMode NATIVE; legacy graphics draw no pixels.
        root.draw(Canvas(bitmap))
        // Relative to the working directory; target/ must already exist there or opening the file
        // fails.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    /** Starts the screen the intent names, and each screen it starts in turn. */
    private fun follow(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        val next = shadowOf(activity).nextStartedActivity
        // Only a screen that finishes after starting another is passed through; one that stays
        // open is returned even if it started another.
        return if (next != null && activity.isFinishing) follow(next) else activity
    }

    /** Runs the main looper until the screen's lists have their items (or 20 s have passed). */
    private fun settle(screen: Activity) {
        val end = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            val lists = views(screen.window.decorView).filterIsInstance<RecyclerView>().filter { it.isShown }
            // A screen with no shown list never breaks out, so it always waits the full 20 s.
            if (lists.isNotEmpty() && lists.all { (it.adapter?.itemCount ?: 0) > 0 }) break
            Thread.sleep(100)
        } while (System.currentTimeMillis() < end)
        // the images of the items load in the background and land on the main looper
        repeat(30) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun texts(root: View) = views(root).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }
        .map { it.text.toString() }
}
