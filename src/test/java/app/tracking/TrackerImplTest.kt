package app.tracking

import analytics.sync.Base64Encoder
import android.app.AlarmManager
import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import appinfo.AppInfoHelper
import com.lbe.tracker.TrackerConfiguration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import prefs.PolicyStore
import standin.StandInServer
import storage.ComponentRegistry
import tracking.AbstractTracker
import y5.ChromePackageCache
import java.net.URI
import java.time.Duration
import java.util.Base64
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the component alone, without ThemeApp's start-up
class TrackerImplTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private var server = StandInServer.start(0)
    private lateinit var configuration: TrackerConfiguration
    // the build's setting, which later test classes (through StandInServer.shared and ThemeApp) still need
    private val baseUrl = System.getProperty(StandInServer.BASE_URL_PROPERTY)

    @Before
    fun setUp() {
        AbstractTracker.instance = null
        // A device always has an ANDROID_ID (the distinct id); Robolectric starts without one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        System.setProperty(StandInServer.BASE_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun tearDown() {
        server.close()
        System.setProperty(StandInServer.BASE_URL_PROPERTY, baseUrl)
    }

    /** Starts the tracker as ThemeApp.initServices does and waits until its configuration is reported. */
    private fun startTracker(appId: String? = null): TrackerImpl {
        val preferences = ComponentRegistry.get(app).getPreferences()
        configuration = TrackerConfiguration(app, TrackerConfiguration.DistinctIdType.ANDROID_ID)
        configuration.buildType = "release"
        configuration.channel = "B1"
        configuration.activeAlarmIntervalMillis = TimeUnit.MINUTES.toMillis(preferences.getLong("key_active_alarm_interval", 120))
        appId?.let { configuration.d = it }
        ChromePackageCache.getTracker(app).setEventFilter(preferences.getStringSet("key_event_black_list", HashSet())!!)
        ChromePackageCache.getTracker(app).addTracker(configuration)
        val tracker = ChromePackageCache.getTracker(app) as TrackerImpl
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (synchronized(tracker.pendingConfigs) { tracker.pendingConfigs.isNotEmpty() }) {
            check(System.nanoTime() < end) { "configuration not reported" }
            Thread.sleep(10)
        }
        return tracker
    }

    /** The names of the events in the backlog, once its pending writes are done. */
    private fun stored(tracker: TrackerImpl): List<String> {
        val backlog = tracker.eventSender.backlog
        backlog.executor.submit {}.get(10, TimeUnit.SECONDS)
        return backlog.directory.listFiles()!!.map { backlog.readEntry(it) }.filter { it.type == 0 }
            .map { JSONObject(String(it.payload)).optString("#event_name") }
    }

    /** Lets the uploader's timer run for [time] and waits for the upload it starts. */
    private fun upload(tracker: TrackerImpl, time: Duration = Duration.ofSeconds(5)) {
        tracker.eventSender.backlog.executor.submit {}.get(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idleFor(time)
        tracker.eventSender.flushHandler.executor.submit {}.get(10, TimeUnit.SECONDS)
    }

    private fun received(type: String, name: String = "") =
        server.tracking.events().filter { it.getString("#type") == type && it.optString("#event_name") == name }

    @Test
    fun addTrackerUploadsInstallWithCommonProperties() {
        upload(startTracker())

        val install = received("track", "ta_app_install").single()
        assertEquals("a1b2c3d4e5f60708", install.getString("#distinct_id"))
        val properties = install.getJSONObject("properties")
        assertEquals("B1", properties.getString("pub_channel"))
        assertEquals("release", properties.getString("pub_type"))
        assertEquals(AppInfoHelper.uniqueId, properties.getString("unique_id"))
        assertEquals("Android", properties.getString("#os"))
        assertEquals(AppInfoHelper.uniqueId, received("user_set").single().getJSONObject("properties").getString("unique_id"))
        assertEquals("B1", received("user_setOnce").single().getJSONObject("properties").getString("first_channel"))
    }

    @Test
    fun reportedEventIsStoredUploadedAndDeleted() {
        val tracker = startTracker()
        ChromePackageCache.getTracker(app).reportEvent("event_policy_changed", hashMapOf<String, Any>("policy_version" to 5, "policy_group" to 2))
        assertTrue("event_policy_changed" in stored(tracker))

        upload(tracker)

        val properties = received("track", "event_policy_changed").single().getJSONObject("properties")
        assertEquals(5, properties.getInt("policy_version"))
        assertEquals(2, properties.getInt("policy_group"))
        assertEquals(emptyList<String>(), stored(tracker))
    }

    @Test
    fun refusedUploadIsKeptAndRetried() {
        val port = URI(server.baseUrl()).port
        server.close()
        val tracker = startTracker()
        ChromePackageCache.getTracker(app).reportEvent("event_policy_changed", HashMap())
        upload(tracker)
        assertTrue("event_policy_changed" in stored(tracker))

        server = StandInServer.start(port)
        upload(tracker, Duration.ofSeconds(30))

        assertEquals(1, received("track", "event_policy_changed").size)
        assertEquals(emptyList<String>(), stored(tracker))
    }

    @Test
    fun rejectedBatchIsKept() {
        val tracker = startTracker("unregistered.app")
        upload(tracker)

        assertEquals(emptyList<JSONObject>(), server.tracking.events())
        assertTrue("ta_app_install" in stored(tracker))
    }

    @Test
    fun filteredEventIsNotStored() {
        ComponentRegistry.get(app).getPreferences().edit().putStringSet("key_event_black_list", setOf("event_x")).commit()
        val tracker = startTracker()

        ChromePackageCache.getTracker(app).reportEvent("event_x", HashMap())
        ChromePackageCache.getTracker(app).reportEvent("event_y", HashMap())

        val stored = stored(tracker)
        assertTrue("event_y" in stored)
        assertTrue("event_x" !in stored)
    }

    @Test
    fun keepAliveGoesOutOncePerInterval() {
        val tracker = startTracker()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(TimeUnit.MINUTES.toMillis(120), alarm.intervalMs)

        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, stored(tracker).count { it == "event_active" })

        // The last report lies more than one interval back.
        (tracker.preferences as PolicyStore).Editor()
            .putLong("tracker_latest_report_build_config_time", System.currentTimeMillis() - alarm.intervalMs - 1).apply()
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, stored(tracker).count { it == "event_active" })
    }

    @Test
    fun userSetIsComparedWithTheStateBeforeIt() {
        val tracker = startTracker()
        val analytics = tracker.eventSender.analytics
        analytics.setUserProperties(mapOf("k" to 0))
        upload(tracker)

        analytics.setUserProperties(mapOf("k" to 1))
        analytics.setUserProperties(mapOf("k" to 0))
        analytics.setUserProperties(mapOf("k" to 0))
        upload(tracker)

        assertEquals(listOf(0, 1, 0), received("user_set").map { it.getJSONObject("properties") }.filter { it.has("k") }.map { it.getInt("k") })
    }

    @Test
    fun installAndUnchangedUserPropertiesGoOutOnce() {
        val tracker = startTracker()
        upload(tracker)

        tracker.reportAppInstall(configuration)
        assertTrue("ta_app_install" in stored(tracker))
        upload(tracker)

        assertEquals(1, received("track", "ta_app_install").size)
        assertEquals(1, received("user_set").size)
        assertEquals(1, received("user_setOnce").size)
        assertEquals(emptyList<String>(), stored(tracker))
    }

    @Test
    fun base64MatchesTheStandardForEveryPadding() {
        for (length in 1..3) {
            val bytes = ByteArray(length) { (it * 97 + 200).toByte() }
            assertEquals(Base64.getEncoder().encodeToString(bytes), String(Base64Encoder.encode(bytes)))
        }
    }
}
