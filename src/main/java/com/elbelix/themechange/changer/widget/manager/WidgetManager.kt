/*
 * Keeps home-screen widgets in step with stored widget records and loads their images. When the
 * launcher reports a new widget id, a pending widget chosen in the app is moved into the
 * repository. Widgets are redrawn from stored infos or from a placeholder style, and records can
 * be deleted or have their resource version updated. Most public entry points launch on
 * GlobalScope with Dispatchers.IO and return at once. Changes are announced from the main
 * dispatcher as local broadcasts: "widget.change" with reason 1 (add), 2 (resource update) or 3
 * (delete), and "widget.res.change" when resources are saved.
 */
package com.elbelix.themechange.changer.widget.manager

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import androidx.annotation.WorkerThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import coil.executeBlocking
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Size
import coil.transform.RoundedCornersTransformation

import com.elbelix.themechange.changer.result.ResultActivity
import com.elbelix.themechange.changer.util.CommonUtil
import com.elbelix.themechange.changer.util.ToastUtils
import com.elbelix.themechange.changer.widget.WidgetSize
import com.elbelix.themechange.changer.widget.WidgetType
import com.themechange.magic.widget.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.model.WidgetInfo
import model.WidgetItem
import entity.WidgetState as WidgetResource
import params.ResultParams
import repository.WidgetRepository

object WidgetManager {
    /**
     * Serializes the findInfos reads in refreshWidgets and removeMatchingWidgets; saves and
     * deletes elsewhere do not take it.
     */
    private val lock = Any()

    /**
     * Move temporary widget to widget table if it exist. If there is already widget for same id, don't move it to widget table
     *
     * It will return whether the widget was saved.
     *
     * @param widgetId new widget id
     */
    private suspend fun addNewWidget(context: Context, widgetId: Int): Boolean {
        val repo = WidgetRepository.get(context)
        // An id that already has a stored item returns false before pendingInfo is read, so the
        // pending widget stays available for a later call.
        if (repo.findItem(widgetId) != null) return false
        val pendingInfo = LocalWidgetManager.pendingInfo
        // Pending info is consumed here: once read it is set to null, so a following call sees
        // nothing pending and returns false.
        LocalWidgetManager.pendingInfo = null
        pendingInfo?.also {
            val widget = it.widgetItem
            // The pending item only gets its id now, from the id the launcher reported.
            widget.widgetId = widgetId
            repo.saveResource(it.widgetResource)
            repo.saveItem(widget)
            // The result screen is skipped when CommonUtil.hasBrand("OPPO") is true; saving and
            // the broadcast still happen.
            if (!CommonUtil.hasBrand("OPPO")) {
                ResultActivity.start(context, ResultParams(it.widgetResource, widget.widgetSize))
            }
            notifyWidgetChange(context, 1)
            return true
        }
        return false
    }

    private suspend fun notifyWidgetChange(context: Context, reason: Int) {
        // coroutineScope waits for the launched send, so callers suspend until the broadcast has
        // gone out on the main thread.
        coroutineScope {
            launch(Dispatchers.Main) {
                Intent("widget.change").also {
                    it.putExtra("extra_reason", reason)
                }.also {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                }
            }
        }
    }

    private fun refreshWidgets(context: Context, widgetIds: IntArray, widgetSize: WidgetSize) {
        // Ids with stored infos are removed from this set, and what is left gets the placeholder;
        // for ids 5, 6 and 7 with infos stored for 5 and 7, only 6 is drawn as a placeholder.
        val ids = widgetIds.toHashSet()
        val widgetInfos = synchronized(lock) {
            WidgetRepository.get(context).findInfos(widgetIds)
        }
        widgetInfos?.also {
            it.forEach { info -> LocalWidgetManager.saveInfo(context, info) }
            // Remove it from id set
            it.forEach { info -> ids.remove(info.widgetItem.widgetId) }
        }
        // All the left ids would be updated to the default widget
        if (ids.isNotEmpty()) {
            val type = WidgetType.PLACE_HOLDER // Default style type
            // Requires widgetStyles to hold a PLACE_HOLDER entry; the !! throws otherwise.
            val style = LocalWidgetManager.widgetStyles[type]!!
            // One WidgetInfo is shared by the loop, and its id is overwritten per widget; the
            // views are built before the next overwrite.
            val info = WidgetInfo().apply {
                widgetItem = WidgetItem().apply { this.widgetSize = widgetSize }
            }
            ids.forEach {
                info.widgetItem.widgetId = it
                val views = style.createViews(info, context, AppWidgetManager.getInstance(context))
                AppWidgetManager.getInstance(context).updateAppWidget(it, views)
            }
        }
    }

    private fun removeMatchingWidgets(context: Context, widgetIds: IntArray, predicate: (WidgetInfo) -> Boolean) {
        val widgetInfos = synchronized(lock) {
            WidgetRepository.get(context).findInfos(widgetIds)
        }
        widgetInfos?.also {
            // Only stored infos that match the predicate are removed; ids with no stored info are
            // ignored.
            LocalWidgetManager.removeInfos(context, it.filterTo(ArrayList(), predicate))
        }
    }

    /**
     * Save the widget resource and notify the change.
     */
    fun addWidgetResource(context: Context, widgetRes: WidgetResource) {
        GlobalScope.launch(Dispatchers.IO) {
            val repo = WidgetRepository.get(context)
            repo.saveResource(widgetRes)
            notifyWidgetResChange(context)
        }
    }

    @WorkerThread
    suspend fun saveWidgetResources(context: Context, resource: List<WidgetResource>) {
        WidgetRepository.get(context).saveResources(resource)
        notifyWidgetResChange(context)
    }

    private suspend fun notifyWidgetResChange(context: Context) {
        coroutineScope {
            launch(Dispatchers.Main) {
                Intent("widget.res.change").also {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                }
            }
        }
    }

    suspend fun getImageBitmapByUrl(context: Context, imageUrl: String?): Bitmap? {
        if (imageUrl == null) return null
        // The dp_20 dimension is read in pixels and used for all four corners.
        val radius = context.resources.getDimension(R.dimen.dp_20)
        val request = ImageRequest.Builder(context)
            .data(imageUrl)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .size(Size.ORIGINAL)
            .allowHardware(false)
            .transformations(RoundedCornersTransformation(radius, radius, radius, radius))
            .build()
        // A failed load is not a SuccessResult, so this cast throws; callers such as
        // addNewWidgetWithPreview wrap it in runCatching.
        val result = context.imageLoader.execute(request) as SuccessResult
        return (result.drawable as BitmapDrawable).bitmap
    }

    /**
     * 加载图片
     * 用于同步获取的场景
     */
    fun Context.loadImageBitmap(imageUrl: String?): Bitmap? {
        var bitmap: Bitmap? = null
        if (imageUrl != null) {
            val radius = resources.getDimension(R.dimen.dp_20)
            val request = ImageRequest.Builder(this)
                .data(imageUrl)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .size(Size.ORIGINAL)
                .allowHardware(false)
                .transformations(RoundedCornersTransformation(radius, radius, radius, radius))
                .build()
            val result = imageLoader.executeBlocking(request)
            val drawable = (result as? SuccessResult)?.drawable
            bitmap = (drawable as? BitmapDrawable)?.bitmap
        }
        return bitmap
    }

    fun handleWidgetDelete(context: Context, widgetIds: IntArray) {
        GlobalScope.launch(Dispatchers.IO) {
            val repo = WidgetRepository.get(context)
            // The records are deleted before the reason 3 broadcast, so listeners read the state
            // after deletion.
            repo.delete(widgetIds)
            notifyWidgetChange(context, 3)
        }
    }

    fun handleWidgetUpdate(context: Context, widgetIds: IntArray, widgetSize: WidgetSize) {
        GlobalScope.launch(Dispatchers.IO) {
            // Only the last id is taken as the new widget, not the whole list.
            val newWidgetId = widgetIds.last()
            val widget = LocalWidgetManager.pendingInfo?.widgetItem
            // With nothing pending, or a pending widget of another size than the one updated, the
            // ids are only redrawn and the pending widget is kept.
            if (widget == null || widget.widgetSize != widgetSize) {
                refreshWidgets(context, widgetIds, widgetSize)
            } else {
                val isSuccess = addNewWidget(context, widgetId = newWidgetId)
                if (isSuccess) {
                    // The toast is shown on the main dispatcher and only when the pending widget
                    // was actually saved.
                    withContext(Dispatchers.Main) { ToastUtils.show(context, R.string.widget_apply_success) }
                }
                // Redrawing after the save lets the new id draw from its freshly stored info
                // instead of the placeholder.
                refreshWidgets(context, widgetIds, widgetSize)
            }
        }
    }

    fun handleWidgetUpdateNoAdded(context: Context, widgetIds: IntArray, widgetSize: WidgetSize) {
        GlobalScope.launch(Dispatchers.IO) {
            refreshWidgets(context, widgetIds, widgetSize)
        }
    }

    fun updateWidgetResource(context: Context, item: WidgetItem, resource: WidgetResource) {
        GlobalScope.launch(Dispatchers.IO) {
            val repo = WidgetRepository.get(context)
            val saved = repo.findItem(item.widgetId)
            // An existing record only has its resourceVersion changed; the passed item is saved
            // only when no record exists.
            if (saved != null) {
                saved.resourceVersion = resource.version
                repo.saveItem(saved)
            } else {
                item.resourceVersion = resource.version
                repo.saveItem(item)
            }
            // The info pushed to LocalWidgetManager uses the passed item, not the stored one, and
            // only when the item has an id.
            if (item.widgetId != null) {
                val info = WidgetInfo().apply {
                    widgetItem = item
                    widgetResource = resource
                }
                LocalWidgetManager.saveInfo(context, info)
            }
            notifyWidgetChange(context, 2)
        }
    }

    /**
     * Preload the image of the widget and apply its preview.
     *
     * @param info widget to show the preview for
     */
    fun addNewWidgetWithPreview(
        info: WidgetInfo,
        context: Context
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val size = info.widgetItem.widgetSize
            // Two separate runCatching blocks let a failed prefetch leave the preview step
            // running.
            runCatching {
                val imageUrl = WidgetStates.imageUrl(info)
                if (imageUrl != null) {
                    val request = ImageRequest.Builder(context)
                        .data(imageUrl)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .size(Size.ORIGINAL)
                        .allowHardware(false)
                        .build()
                    context.imageLoader.enqueue(request)
                }
            }
            runCatching {
                val previewUrl: String? =
                    WidgetStates.previewUrl(info.widgetResource, size)
                // A null preview URL yields a null bitmap that is still passed to applyPreview; a
                // failed load throws and skips applyPreview.
                val bitmap: Bitmap? = getImageBitmapByUrl(context, previewUrl)
                LocalWidgetManager.applyPreview(context, info, size, bitmap)
            }
        }
    }

    fun asyncRefreshAllWidgets(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            // Waits five seconds before reading widget ids.
            delay(5 * 1000L)
            // A null AppWidgetManager ends the job without refreshing.
            val appWidgetManager = AppWidgetManager.getInstance(context) ?: return@launch
            runCatching {
                // Ids are grouped by size, and each non-empty group is redrawn with its own size;
                // any exception ends the loop silently.
                val widgetMap = WidgetStates.widgetMap(appWidgetManager, context)
                widgetMap.forEach { (widgetSize, ids) ->
                    if (ids.isNotEmpty()) {
                        refreshWidgets(context, ids, widgetSize)
                    }
                }
            }
        }
    }

    /**
     * This overload never redraws: it only removes stored infos whose widgetType equals the given
     * type, among the ids the host reports.
     */
    fun asyncRefreshAllWidgets(context: Context, widgetType: WidgetType) {
        GlobalScope.launch(Dispatchers.IO) {
            val appWidgetManager =
                AppWidgetManager.getInstance(context) ?: return@launch
            runCatching {
                val widgetIds = WidgetStates.widgetIds(appWidgetManager, context)
                if (widgetIds.size > 0) {
                    val widgetIdsArray = widgetIds.toIntArray()
                    removeMatchingWidgets(context, widgetIdsArray) { widgetInfo
                        -> widgetInfo.widgetItem?.widgetType == widgetType
                    }
                }
            }
        }
    }
}
