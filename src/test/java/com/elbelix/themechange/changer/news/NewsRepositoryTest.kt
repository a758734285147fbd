/*
 * Tests NewsRepository against the shared server's news endpoint, with each test starting from
 * resetNews. updateNews fetches the news and stores it, and allNewsList reads the stored list
 * back. freshNews gives the first item not yet marked seen. reportNewsAction sends a report the
 * server records, and some actions also mark the item seen.
 */
package com.elbelix.themechange.changer.news

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.elbelix.themechange.changer.api.NewsRepository
import com.elbelix.themechange.changer.fcm.FcmMessagingService
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class NewsRepositoryTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StandInServer.shared()
        }
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val repository = NewsRepository(app)
    private val server = StandInServer.shared().news

    /**
     * The stores and the server's reports outlive each test, so they are emptied first.
     */
    @Before
    fun reset() = resetNews(app)

    @Test
    fun updateNewsStoresTheNewsAndFreshNewsGivesTheFirstUnseen() = runBlocking {
        repository.updateNews()
        val news = repository.allNewsList()
        assertEquals(listOf(5101L, 5102L, 5103L, 5104L, 5105L), news.map { it.timeMillis })
        assertEquals("Ten calm themes for long evenings", news[0].label)
        assertEquals(5101L, repository.freshNews()?.timeMillis)

        // Action 1 marks 5101 seen, so freshNews moves on to 5102, and the server records a report
        // holding 5101 and 1.
        repository.reportNewsAction(5101L, news[0].durationMillis, 1)

        assertEquals(5102L, repository.freshNews()?.timeMillis)
        assertEquals(listOf(5101L to 1), server.reports.map { it.firstSeen to it.count })
    }

    @Test
    fun aRefreshKeepsWhatWasSeenAndAFailedOneKeepsTheCache() = runBlocking {
        repository.updateNews()
        repository.reportNewsAction(5101L, 1L, 2)
        // While the server refuses, the refresh fails and the five cached items stay.
        server.refuse = true
        repository.updateNews()
        assertEquals(5, repository.allNewsList().size)
        server.refuse = false

        repository.updateNews()

        // 5101 is still seen after a successful refresh, because action 2 marked it.
        assertEquals(5102L, repository.freshNews()?.timeMillis)
        // an action other than 1 or 2 is reported but does not mark the news seen
        repository.reportNewsAction(5102L, 2L, 3)
        assertEquals(5102L, repository.freshNews()?.timeMillis)
        // Only this test's reports are present, since reset clears them.
        assertEquals(listOf(2, 3), server.reports.map { it.count })
    }

    @Test
    fun peekNotificationGivesTheOneForThisTokenAndVersion() = runBlocking {
        // the client's token reaches the server as the app uploads it (FcmMessagingServiceTest)
        FcmMessagingService.Callbacks.onTaskComplete("phone-token-1", Tasks.forResult("instance-1"))
        // The token upload runs off the main thread, so the test waits for the server to list the
        // client.
        waitUntil { "phone-token-1" in server.clients }

        val notification = repository.peekNotification("phone-token-1")

        // 7002 targets version 2 (the app is version 1), 7003 another device
        assertEquals("New spring themes are here", notification?.name)
        // The tablet token gets 7003, and an unknown token gets null.
        assertEquals(7003L, repository.peekNotification("tablet-7f3a9c")?.timeMillis)
        assertNull(repository.peekNotification("unknown-token"))
    }
}
