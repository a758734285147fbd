package com.elbelix.themechange.changer.news

import android.content.Context
import android.os.Looper
import app.proto.DeviceBatch
import app.proto.MetricBatch
import com.elbelix.themechange.changer.api.newsDataStore
import com.elbelix.themechange.changer.api.notificationStore
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.util.concurrent.TimeUnit

/** Empties the news and notification stores (they live as long as the test JVM) and the server's news state. */
fun resetNews(context: Context) = runBlocking {
    context.newsDataStore.updateData { MetricBatch() }
    context.notificationStore.updateData { DeviceBatch() }
    StandInServer.shared().news.run { refuse = false; reports.clear(); clients.clear() }
}

/** Runs the main looper until [done] holds (work on other threads may have to finish first). */
fun waitUntil(done: () -> Boolean) {
    // The deadline uses nanoTime, which is monotonic, so a change of the wall clock during a test
    // cannot stretch or cut the ten seconds.
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
    while (!done()) {
        check(System.nanoTime() < end) { "timed out" }
        // Idling runs only what is already queued on the main looper. The sleep gives other
        // threads time to post more before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
