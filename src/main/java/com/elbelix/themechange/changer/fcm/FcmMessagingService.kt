/*
 * Receives Firebase Cloud Messaging token refreshes and data messages. A new token goes from
 * onNewToken to sendNewTokenToServer, which waits for the Analytics app instance id task and then
 * hands both to Callbacks.onTaskComplete. That callback sends the token, the instance id and the
 * device's raw time zone offset in minutes to the server on an IO coroutine, then subscribes to a
 * topic named after that offset. Every incoming message is logged to analytics. Only messages
 * whose data carries a "title" become a notification, and tapping it opens SplashActivity with the
 * title as an extra.
 */
package com.elbelix.themechange.changer.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.splash.SplashActivity
import com.themechange.magic.widget.R

import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import analytics.EventNameMapper.logEvent as trackEvent
import analytics.EventNameMapper.logEvent as trackEvents
import http.HttpClient
import request.ClientInfoRequest
import app.proto.EmptyResponse as ClientInfoResponse

class FcmMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Lazy, so ThemeApp.baseUrl() is first read at the first upload and not when the companion
         * loads; the path is appended directly, so baseUrl must end with a slash.
         */
        val sendTokenHttpUrl = lazy { "${ThemeApp.baseUrl()}tool-api/update-client-info" }

        /**
         * 发送通知Token给服务器
         */
        fun sendNewTokenToServer(token: String) {
            // The token is not sent straight away: the upload waits until the appInstanceId task
            // completes, whether it succeeded or failed, and the listener passes the task on
            // unchecked.
            FirebaseAnalytics.getInstance(ThemeApp.instance()).appInstanceId.addOnCompleteListener {
                Callbacks.onTaskComplete(token, it)
            }
        }
    }

    /** The callbacks of the tasks this service starts. */
    object Callbacks {
        /**
         * The app instance id task of [sendNewTokenToServer] has completed: uploads the token with
         * its result.
         */
        @JvmStatic
        fun onTaskComplete(token: String, task: Task<String>) {
            // The request and the subscription run on Dispatchers.IO, off the main thread; any
            // exception inside ends the coroutine silently through the catch.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // rawOffset is in milliseconds and ignores daylight saving; for example UTC+8
                    // gives 28,800,000 ms, which becomes 480 minutes, and UTC-3:30 gives -210.
                    val timeZoneRawOffSet: Long = TimeUnit.MILLISECONDS.toMinutes(
                        TimeZone.getDefault().rawOffset.toLong()
                    )
                    val clientInfo = ClientInfoRequest().apply {
                        fcmToken = token
                        // task.result is read without checking isSuccessful; if the task failed
                        // this throws, and the catch below absorbs it, skipping the upload and
                        // the topic subscription.
                        appInstanceId = task.result.toString()
                        timeZoneOffset = timeZoneRawOffSet
                    }
                    val uploadResult = HttpClient.request(
                        ThemeApp.instance(),
                        sendTokenHttpUrl.value,
                        clientInfo,
                        ClientInfoResponse::class.java,
                    )
                    // Subscribe to the topic of the device's time zone offset
                    val subTopic = "/topics/pm_$timeZoneRawOffSet"
                    // This runs whether or not the upload succeeded; for UTC+8 the topic is
                    // "/topics/pm_480", and western offsets produce names such as "pm_-300".
                    FirebaseMessaging.getInstance().subscribeToTopic(subTopic)
                    trackEvent("firebase_topic_name", "topic_name", subTopic, null)
                    if (uploadResult.isSuccess()) {
                        val rawOffsetLong: Long = TimeZone.getDefault().rawOffset.toLong()
                        val realTimeZoneRawOffSet: Long = TimeUnit.MILLISECONDS.toMinutes(rawOffsetLong)
                    }
                } catch (ignored: Exception) {}
            }
        }
    }

    /**
     * FCM calls this when a token is created or rotated, and forwarding it keeps the server's copy
     * current.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendNewTokenToServer(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val fcmShowNotificationStyle = message.data["key_fcm_show_notification_style"]
        // Messages without the style key are logged as "newNotification"; otherwise the key's
        // value is logged as given.
        val fcmStyleDataInfo =
            if (message.data.containsKey("key_fcm_show_notification_style")) "${message.data["key_fcm_show_notification_style"]}" else "newNotification"
        // Every received message is logged here, before the title check, so the start count
        // includes messages that never show a notification.
        trackEvents(
            "event_fcm_notification_start",
            mutableMapOf<String, Any>(
                "start" to fcmStyleDataInfo,
                "priority" to message.priority,
                "originalPriority" to message.originalPriority
            ),
            null
        )

        // A message with no "title" key stops after the start event and shows nothing.
        if (message.data.containsKey("title")) {
            val fcmContent = "${message.data["title"]}"
            trackEvents(
                "event_fcm_notification_show",
                mutableMapOf<String, Any>(
                    "content" to fcmContent,
                    "priority" to message.priority,
                    "originalPriority" to message.originalPriority
                ),
                null
            )


            val compat: NotificationManagerCompat = NotificationManagerCompat.from(this)
            val notificationCompat: NotificationManagerCompat = NotificationManagerCompat.from(this)
            // This channel id must match the one created below, or the notification would not show
            // on Android 8 and later.
            val notificationBuilder =
                NotificationCompat.Builder(this, "com.themechange.magic.widget.notification_fcm")
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_notification)
            notificationBuilder.setAutoCancel(true)
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_notification)
            notificationBuilder.setLargeIcon(bitmap)
            notificationBuilder.setContentTitle(fcmContent)
            // The request code is fixed and FLAG_UPDATE_CURRENT is set, so each new notification's
            // intent replaces the extra of an earlier pending one; FLAG_IMMUTABLE is added from
            // Android 12, which requires a mutability flag.
            val pendingIntent = PendingIntent.getActivity(
                this, 10886, Intent(
                    this,
                    SplashActivity::class.java
                ).also {
                    it.putExtra("key_fcm_content", fcmContent)
                }, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            )
            notificationBuilder.setContentIntent(pendingIntent)
            // Channels exist only from Android 8. Creating one on every message does not duplicate
            // an existing channel with this id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationCompat.createNotificationChannel(
                    NotificationChannel(
                        "com.themechange.magic.widget.notification_fcm",
                        resources.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                )
            }
            val notification = notificationBuilder.build()
            // The fixed id makes each new notification replace the previous one rather than stack.
            compat.notify(1088, notification)
        }
    }
}
