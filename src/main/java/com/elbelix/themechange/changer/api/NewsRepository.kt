/*
 * Keeps a locally stored news list and notification list in step with a server, and picks the next
 * item to show from each. Both lists live in DataStore instances on the context, and a batch's
 * total field acts as an expiry time in milliseconds: a zero or past value forces a fetch before
 * the read. updateNews and updateNotification fetch on the IO dispatcher and write the reply into
 * the store only on success, so a failed request leaves the old data in place. reportNewsAction
 * records shown news ids in the same store that freshNews filters against, then sends the action
 * to the server.
 */
package com.elbelix.themechange.changer.api

import android.content.Context
import android.text.TextUtils
import app.proto.DeviceBatch
import app.proto.DeviceInfo
import app.proto.EmptyReply
import app.proto.EmptyRequest
import app.proto.EmptyResponse
import app.proto.MetricBatch
import app.proto.MetricRecord
import app.proto.UsageStats
import com.elbelix.themechange.changer.ThemeApp
import http.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlin.coroutines.coroutineContext

class NewsRepository(private val context: Context) {

    /**
     * Returns a copy of the stored records, or an empty list when the stored batch has no items;
     * no network call is made.
     */
    suspend fun allNewsList(): List<MetricRecord> {
        return mutableListOf<MetricRecord>().apply {
            context.newsDataStore.data.first().items?.let { addAll(it) }
        }
    }

    /**
     * Returns the first stored record whose timeMillis is not among the stored values, or null
     * when every record is filtered out or nothing is stored. In the background case the store is
     * read again at once, so the result may not yet reflect that fetch.
     */
    suspend fun freshNews(): MetricRecord? {
        val newsSave = context.newsDataStore.data.first()
        // Expired cache is refreshed before reading, otherwise it is refreshed in the background
        if (newsSave.total == 0L || System.currentTimeMillis() > newsSave.total){
            updateNews()
        }else{
            // The scope reuses the caller's Job, so the launched update is a child of the calling
            // coroutine, which does not complete until this update ends.
            CoroutineScope(coroutineContext).launch {
                updateNews()
            }
        }
        val newsSave2 = context.newsDataStore.data.first()
        val oldList = mutableListOf<MetricRecord>().apply {
            newsSave2.items?.let { addAll(it) }
        }
        val newList = mutableListOf<MetricRecord>()
        for (newsItem in oldList) {
            // values holds the ids recorded by reportNewsAction, and any record matching one of
            // them is skipped.
            if (newsItem.timeMillis in newsSave2.values) continue
            newList.add(newsItem)
        }
        return newList.firstOrNull()
    }

    companion object {
        /**
         * Each URL is built from the base URL on first access rather than when the class loads.
         */
        private val NEWS_URL: String by lazy { "${ThemeApp.accessor.baseUrl()}tool-api/news/get_news" }
        private val NOTIFICATION_URL: String by lazy { "${ThemeApp.accessor.baseUrl()}tool-api/get-notification" }
        private val REPORT_URL: String by lazy { "${ThemeApp.accessor.baseUrl()}tool-api/news/report" }
    }

    /**
     * Only actions 1 and 2 mark the news as displayed, but every action value is sent to the
     * server, and network errors are caught rather than thrown to the caller.
     */
    suspend fun reportNewsAction(newsId: Long, templateId: Long, action: Int) {
        if (action == 1 || action == 2) {
            // Remember the news as displayed, keeping the list of ids bounded
            context.newsDataStore.updateData {
                // The new id goes in first and the set keeps insertion order, so the ids dropped
                // are from the end of the stored list. The loop breaks once the size passes 100,
                // so with 150 stored ids the result holds 101.
                val set = mutableSetOf<Long>()
                set.add(newsId)
                for (id in it.values) {
                    set.add(id)
                    if (set.size > 100) {
                        break
                    }
                }
                // The new batch copies items and total unchanged, so only the id list changes and
                // the expiry stays as it was.
                val builder = MetricBatch()
                builder.items = it.items
                builder.values = set.toLongArray()
                builder.total = it.total
                builder
            }
        }
        val result: ApiResult<EmptyRequest> = withContext(Dispatchers.IO) {
            try {
                // The news id, template id and action travel in the firstSeen, lastSeen and count
                // fields.
                val req = UsageStats()
                req.firstSeen = newsId
                req.lastSeen = templateId
                req.count = action
                HttpClient.request<EmptyRequest>(
                    context,
                    REPORT_URL,
                    req,
                    EmptyRequest::class.java
                ).run {
                    if (isSuccessful) {
                        @Suppress("UNCHECKED_CAST")
                        body as EmptyRequest
                    } else {
                        throw Exception(error)
                    }
                }
                    .let {
                        ApiResult.Success(it)
                    }
            } catch (e: Exception) {
                ApiResult.Failure(e)
            }
        }
    }

    /**
     * On a non-success reply or a thrown exception the result is Failure and the store is left as
     * it was; nothing is returned or rethrown.
     */
    suspend fun updateNews(){
        val result: ApiResult<MetricBatch> = withContext(Dispatchers.IO) {
            try {
                HttpClient.request<MetricBatch>(
                    context,
                    NEWS_URL,
                    EmptyResponse(),
                    MetricBatch::class.java
                )
                    .run {
                        if (isSuccessful) {
                            @Suppress("UNCHECKED_CAST")
                            body as MetricBatch
                        } else {
                            throw Exception(error)
                        }
                    }
                    .let {
                        ApiResult.Success(it)
                    }
            } catch (e: Exception) {
                ApiResult.Failure(e)
            }
        }
        when (result) {
            is ApiResult.Success -> {
                // Replace the stored news but keep the already displayed ids
                context.newsDataStore.updateData {
                    val fresh = result.value
                    fresh.values = it.values
                    fresh
                }
            }
            is ApiResult.Failure -> {}
        }
    }

    suspend fun updateNotification(){
        val result: ApiResult<DeviceBatch> = withContext(Dispatchers.IO) {
            try {
                HttpClient.request<DeviceBatch>(
                    context,
                    NOTIFICATION_URL,
                    EmptyReply(),
                    DeviceBatch::class.java
                )
                    .run {
                        if (isSuccessful) {
                            @Suppress("UNCHECKED_CAST")
                            body as DeviceBatch
                        } else {
                            throw Exception(error)
                        }
                    }
                    .let {
                        ApiResult.Success(it)
                    }
            } catch (e: Exception) {
                ApiResult.Failure(e)
            }
        }
        when (result) {
            is ApiResult.Success -> {
                // Unlike the news update, the whole stored batch is replaced, with no list of
                // displayed ids carried over.
                context.notificationStore.updateData { result.value }
            }
            is ApiResult.Failure -> {}
        }
    }

    /**
     * Refreshes first when total is 0 or past. It then returns a random stored entry whose token
     * equals the given one and whose enabled value equals the app's versionCode, or null if none
     * match. TextUtils.equals treats two nulls as equal, so a null token matches entries with a
     * null token.
     */
    suspend fun peekNotification(token: String?): DeviceInfo? {
        val notificationSave = context.notificationStore.data.first()
        if (notificationSave.total == 0L || System.currentTimeMillis() > notificationSave.total){
            updateNotification()
        }
        val notificationSave2 = context.notificationStore.data.first()
        val oldList = listOf(*notificationSave2.devices)
        val newList = mutableListOf<DeviceInfo>()
        for (notificationItem in oldList) {
            if (TextUtils.equals(notificationItem.token, token) && ThemeApp.accessor.settings()
                    .versionCode() == notificationItem.enabled
            ) {
                newList.add(notificationItem)
            }
        }
        // Shuffling before taking the first entry picks a random match on each call.
        newList.shuffle()
        return newList.firstOrNull()
    }

}
