/*
 * Wraps the theme server's endpoints: each method builds a protobuf request, sends it through
 * HttpClient to a path appended to ThemeApp.accessor's base URL, and returns the response payload.
 * The plain fetch methods block the calling thread, while the suspend ones switch to
 * Dispatchers.IO. Most methods turn any failure into null. fetchThemeList instead maps the
 * failure's cause to a short error text, and themeViewReport lets the exception escape.
 */
package com.elbelix.themechange.changer.api

import app.proto2.Counters
import app.proto2.CountValue
import app.proto2.EmptyMessage
import app.proto2.ItemList
import app.proto2.LongPair
import app.proto2.LongValue
import app.proto2.Metrics
import app.proto2.Profile
import app.proto2.ProfileList
import app.proto2.Record
import app.proto2.Settings2
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.home.ThemeListResult
import http.HttpClient
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ThemeOwnApi {
    /**
     * Built once on first access and then cached, so a later change to baseUrl() is not picked up.
     * The path is appended with no separator added.
     */
    private val httpThemeListUrl: String by lazy {
        ThemeApp.accessor.baseUrl() + "tool-api/theme/theme-list"
    }
    private val httpIconListUrl: String by lazy {
        ThemeApp.accessor.baseUrl() + "tool-api/theme/icon-list"
    }
    val httpWidgetTypeListUrl: String by lazy {
        ThemeApp.accessor.baseUrl() + "tool-api/theme/widget-types"
    }
    private val httpWidgetListUrl: String by lazy {
        ThemeApp.accessor.baseUrl() + "tool-api/theme/widget-list"
    }
    private val httpThemeViewReport: String by lazy {
        ThemeApp.accessor.baseUrl() + "tool-api/theme/report"
    }
    private val httpUnlockRes: String by lazy {
        ThemeApp.accessor.baseUrl() + "tool-api/theme/theme-unlock"
    }

    /** The form in which callers reach this object. */
    val instance: ThemeOwnApi get() = this

    /**
     * Reports a theme view (first = 1, second = the theme id). A failed call throws; the caller
     * swallows it.
     */
    suspend fun themeViewReport(request: LongPair): EmptyMessage? = withContext(Dispatchers.IO) {
        HttpClient.request(ThemeApp.accessor.context(), httpThemeViewReport, request, EmptyMessage::class.java).payload
    }

    /**
     * Blocking call. Any exception returns null, so null means either a failed request or a null
     * payload.
     */
    fun fetchIconList(themeId: Long): ItemList? {
        val iconListRequest = LongValue().apply {
            value = themeId
        }

        return try {
            HttpClient.request(
                ThemeApp.accessor.context(),
                httpIconListUrl,
                iconListRequest,
                ItemList::class.java
            ).payload
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Blocking call. The result always carries an error text. On success errorMsg stays "unknown",
     * so callers should check myThemeList rather than errorMsg.
     */
    fun fetchThemeList(categoryId: Long): ThemeListResult {
        var errorMsg = "unknown"
        val themeList = try {
            HttpClient.request(
                ThemeApp.accessor.context(),
                url = httpThemeListUrl,
                requestBody = CountValue().apply {
                    count = categoryId
                },
                ProfileList::class.java
            ).payload
        } catch (e: Exception) {
            // Only the cause is checked. For example, a request that fails with a
            // SocketTimeoutException as its cause gives (null, "timeout"). A timeout thrown
            // directly, with no wrapping cause, falls to the else branch and reports its own
            // message.
            errorMsg = when (e.cause) {
                is SocketTimeoutException -> "timeout"
                is ConnectException, is UnknownHostException -> "network error"
                else -> e.message ?: errorMsg
            }
            null
        }
        if (themeList == null) {
            return ThemeListResult(myThemeList = null, errorMsg = errorMsg)
        }
        return ThemeListResult(myThemeList = themeList, errorMsg = errorMsg)
    }

    /**
     * Blocking call. The request sends the timestamp together with the widget type id, given as a
     * string label. Any exception returns null.
     */
    fun fetchWidgetList(
        timeStamp: Long,
        typeId: String
    ): Settings2? {
        return try {
            HttpClient.request(
                ThemeApp.accessor.context(),
                httpWidgetListUrl,
                requestBody = Record().apply {
                    this.timestamp = timeStamp
                    this.label = typeId
                },
                Settings2::class.java
            ).payload
        } catch (e: Exception) {
            null
        }
    }

    //in coroutine
    suspend fun spThemeList(index: Long): Array<Profile>? =
        withContext(Dispatchers.IO) {
            // Same endpoint and request as fetchThemeList, but errors are only printed.
            val result = try {
                HttpClient.request(
                    context = ThemeApp.accessor.context(),
                    url = ThemeOwnApi.httpThemeListUrl,
                    requestBody = CountValue().apply {
                        count = index
                    },
                    ProfileList::class.java
                ).payload
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Unwraps the profiles array, so a failed request and a payload without profiles both
            // give null.
            result?.profiles
        }

    //in coroutine
    suspend fun spIconList(index: Long): ItemList? =
        withContext(Dispatchers.IO) {
            try {
                // Delays every call by ten seconds on an IO thread before the request is sent.
                Thread.sleep(10000L)
                HttpClient.request(
                    context = ThemeApp.accessor.context(),
                    url = httpIconListUrl,
                    requestBody = LongValue().apply {
                        this.value = index
                    },
                    ItemList::class.java,
                ).payload
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }


    /**
     * Packs the request into a Counters message. modified holds the resource type id, created the
     * theme id, and accessed the widget id.
     */
    suspend fun unlockResource(
        type: ResourceType,
        themeId: Long,
        widgetId: Long?,
    ): Metrics? = withContext(Dispatchers.IO) {
        val countValue = Counters().apply {
            this.modified = type.typeId
            this.created = themeId
            // When widgetId is null, accessed keeps its default, so only the type and theme id are
            // sent.
            if (widgetId != null) {
                this.accessed = widgetId
            }
        }

        // runCatching turns anything thrown by the request into a null result.
        runCatching {
            HttpClient.request(
                context = ThemeApp.accessor.context(),
                url = httpUnlockRes,
                requestBody = countValue,
                Metrics::class.java,
            ).payload
        }.getOrNull()
    }
}
