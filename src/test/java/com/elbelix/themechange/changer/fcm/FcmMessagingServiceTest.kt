/*
 * Hands messages straight to FcmMessagingService under Robolectric. It checks the notification the
 * service posts, the intent behind a tap, the events it tracks and the upload of a new token.
 * resetNews clears the news state before each test. trackedOn lists the event names stored in the
 * tracker's backlog before and after one message and keeps only the new ones.
 */
package com.elbelix.themechange.changer.fcm

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import app.tracking.TrackerImpl
import com.elbelix.themechange.changer.news.resetNews
import com.elbelix.themechange.changer.news.waitUntil
import com.elbelix.themechange.changer.splash.SplashActivity
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import y5.ChromePackageCache
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FcmMessagingServiceTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Makes sure the shared server exists before any test; the token test reaches it again
            // through shared().
            StandInServer.shared()
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * JUnit makes a new test instance for each test, so each test gets its own newly created
     * service.
     */
    private val service = Robolectric.setupService(FcmMessagingService::class.java)

    @Before
    fun reset() = resetNews(app)

    private fun message(vararg data: Pair<String, String>) = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build()

    /** The names of the events the app's tracker stored while the message was received. */
    private fun trackedOn(message: RemoteMessage): List<String> {
        val backlog = (ChromePackageCache.getTracker(app) as TrackerImpl).eventSender.backlog
        fun stored(): List<String> {
            // Waits for an empty task on the backlog's executor, so writes queued before it are
            // done before the directory is listed.
            backlog.executor.submit {}.get(10, TimeUnit.SECONDS)
            return backlog.directory.listFiles()!!.map { backlog.readEntry(it) }.filter { it.type == 0 }
                .map { JSONObject(String(it.payload)).optString("#event_name") }
        }
        val before = stored()
        service.onMessageReceived(message)
        // Removing each earlier name once keeps repeats. For example, before [a] and after [a, a,
        // b] leave [a, b].
        return stored().toMutableList().apply { before.forEach { remove(it) } }
    }

    @Test
    fun aMessageWithATitleShowsOneNotificationThatOpensTheSplash() {
        val tracked = trackedOn(message("title" to "New themes are in"))

        val notification = notifications.allNotifications.single()
        // The notification is posted under id 1088.
        assertEquals(notification, notifications.getNotification(1088))
        assertEquals("New themes are in", notification.extras.getString(Notification.EXTRA_TITLE))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        assertEquals("New themes are in", tap.getStringExtra("key_fcm_content"))
        // Sorted because the order in which listFiles returns the entries is not specified.
        assertEquals(listOf("event_fcm_notification_show", "event_fcm_notification_start"), tracked.sorted())
    }

    @Test
    fun aMessageWithoutATitleIsOnlyTracked() {
        val tracked = trackedOn(message("key_fcm_show_notification_style" to "silent"))

        assertEquals(0, notifications.allNotifications.size)
        assertEquals(listOf("event_fcm_notification_start"), tracked)
    }

    @Test
    fun aNewTokenIsUploadedWithTheAppInstanceIdAndTimeZone() {
        // onNewToken asks Firebase Analytics for the app instance id, which it never answers under
        // Robolectric: the test gives the answer to the callback the id task completes
        FcmMessagingService.Callbacks.onTaskComplete("token-from-fcm", Tasks.forResult("instance-42"))

        waitUntil { "token-from-fcm" in StandInServer.shared().news.clients }
        val client = StandInServer.shared().news.clients.getValue("token-from-fcm")
        assertEquals("instance-42", client.appInstanceId)
        // The server keeps the time zone offset in minutes, taken from the raw offset, so daylight
        // saving is left out.
        assertEquals(TimeUnit.MILLISECONDS.toMinutes(TimeZone.getDefault().rawOffset.toLong()), client.timeZoneOffset)
    }
}
