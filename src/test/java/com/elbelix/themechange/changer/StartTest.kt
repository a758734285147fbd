/*
 * Runs the app's cold start under Robolectric against the shared in-process server. freshProcess
 * clears the per-process singletons, runs the application's onCreate again and drains the
 * attribution, main and policy loopers so that queued requests reach the server. launch and follow
 * then build the chain of activities the launcher intent leads to. The tests cover a first start
 * through the privacy policy, a second start that goes straight to the main screen, and a policy
 * update that is held until the services start.
 */
package com.elbelix.themechange.changer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import androidx.test.core.app.ApplicationProvider
import com.elbelix.themechange.changer.splash.PrivacyPolicyActivity
import com.elbelix.themechange.changer.splash.SplashActivity
import com.google.firebase.FirebaseApp
import com.lbe.attribute.AttributionHelper
import com.themechange.magic.widget.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import policy.ui.PolicyManager
import standin.StandInServer
import storage.ComponentRegistry
import app.tracking.TrackerImpl
import tracking.AbstractTracker
import y5.ChromePackageCache
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.shared()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<ThemeApp>()

    /** Starts the process again as the system does: the once-per-process clients are new. */
    @Before
    fun freshProcess() {
        // A null instance lets the next access create a new client, as a new process would. The
        // fields in the loop are reached by reflection with access forced, because they are not
        // assigned directly like these two.
        PolicyManager.instance = null
        AbstractTracker.instance = null
        for ((type, field) in listOf(AttributionHelper::class.java to "instance", ChromePackageCache::class.java to "tracker")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // The server outlives each test, so its logs are emptied to leave only what this process
        // sends.
        server.policy.policyRequests.clear()
        server.policy.attributionCalls.clear()
        server.payment.calls.clear()
        app.servicesInitialized = false
        app.onCreate()
        val attribution = AttributionHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
        // Each worker looper is drained and then the main looper, since work on one can post to
        // the other. The attribution calls must arrive as check-alive-state, then attribute.
        shadowOf((attribution as AttributionHelper).worker.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(PolicyManager.instance.worker.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Launches the app through the manifest's launcher intent and follows the screens it starts. */
    private fun launch(): Activity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return follow(Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get())
    }

    /**
     * Builds each activity the previous one started, until one starts nothing, and returns that
     * last one. nextStartedActivity takes the intent off the shadow's queue, so each intent is
     * followed only once.
     */
    private fun follow(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity ?: return from
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<Activity>
        return follow(Robolectric.buildActivity(type, next).setup().get())
    }

    @Test
    fun firstStartRunsTheServicesShowsThePolicyAndConfirmingOpensTheMainScreen() {
        assertEquals(app.packageName, server.policy.policyRequests.first().getFirst("pkgName"))
        assertEquals(listOf("/tool-api/check-alive-state", "/tool-api/attribute"), server.policy.attributionCalls)
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        assertTrue(app.servicesInitialized)

        val policy = launch() as PrivacyPolicyActivity
        val checkBox = policy.findViewById<CheckBox>(R.id.cb_policy)
        // Two clicks turn the box on and then off, and the activity's checked field must follow
        // the view both times.
        checkBox.performClick()
        assertTrue(policy.checked && checkBox.isChecked)
        checkBox.performClick()
        assertFalse(policy.checked || checkBox.isChecked)

        policy.findViewById<android.view.View>(R.id.tv_confirm).performClick()
        assertTrue(ComponentRegistry.get(app).getStore("splash").getBoolean("has_shown_policy", false))
        val restarted = shadowOf(policy).nextStartedActivity
        // Compares the whole flag set, so any extra flag on the restart intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restarted.flags)
        val main = follow(Robolectric.buildActivity(SplashActivity::class.java, restarted).setup().get()) as MainActivity
        val themes = main.findViewById<RecyclerView>(R.id.recycler_theme)
        // The list fills asynchronously. The loop drains the main looper every 10 ms, counts a
        // null adapter as empty, and fails after 20 seconds.
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20)
        while ((themes.adapter?.itemCount ?: 0) == 0) {
            check(System.nanoTime() < end) { "no themes" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("/payment/skuInfo" in server.payment.calls)
    }

    @Test
    fun secondStartGoesStraightToTheMainScreen() {
        ComponentRegistry.get(app).getPreferences() // the default store exists; the splash store is another
        // commit writes synchronously, so the flag is in the splash store before the launch reads
        // it.
        app.getSharedPreferences("splash", 0).edit().putBoolean("has_shown_policy", true).commit()

        assertTrue(launch() is MainActivity)
    }

    /** How many times the tracker took [event] (its uploader is up once its configuration was reported). */
    private fun tracked(event: String): Int {
        val tracker = ChromePackageCache.getTracker(app) as TrackerImpl
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (tracker.eventSender.flushHandler == null) {
            check(System.nanoTime() < end) { "configuration not reported" }
            Thread.sleep(10)
        }
        val backlog = tracker.eventSender.backlog
        // Waiting for an empty task lets the backlog's executor finish the work queued before it,
        // so pending writes are on disk before the directory is listed.
        backlog.executor.submit {}.get(10, TimeUnit.SECONDS)
        return backlog.directory.listFiles()!!.map { backlog.readEntry(it) }
            .count { it.type == 0 && JSONObject(String(it.payload)).optString("#event_name") == event }
    }

    @Test
    fun policyUpdateBeforeTheServicesStartRunsOnceTheyAre() {
        val before = tracked("event_policy_changed")
        app.servicesInitialized = false
        // With servicesInitialized false, the policy listener parks its work in
        // pendingUpdateAction and tracks nothing yet.
        PolicyManager.instance.config.listener.onPolicyUpdated()
        assertNotNull(app.pendingUpdateAction)
        assertEquals(before, tracked("event_policy_changed"))

        // Starting the services runs the parked action once: the slot is cleared and the count
        // rises by exactly one.
        app.initServices(app.packageName)

        assertNull(app.pendingUpdateAction)
        assertEquals(before + 1, tracked("event_policy_changed"))
    }
}
