package com.elbelix.themechange.changer.theme

import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Size
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.theme.store.ThemeDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import entity.ThemeEntity as Theme
import app.proto2.Profile as ThemeInfo

/**
 * Caches every image of the theme and marks the theme as downloaded once all are loaded.
 */
internal suspend fun ThemeViewModel.downloadTheme(themeInfo: ThemeInfo) {
    val urls = mutableListOf<String>().apply {
        add(themeInfo.path)
        add(themeInfo.description)
        addAll(themeInfo.icons.map { it.value })
    }
    val iterator = urls.iterator()
    var count = 1
    while (iterator.hasNext()) {
        // A failed image ends the download: the theme is not stored as downloaded, and the button
        // offers the download again.
        if (!loadImage(iterator.next())) {
            withContext(Dispatchers.Main) { isDownloaded.value = false }
            return
        }
        // Percent of images loaded so far, rounded down; with 3 URLs it goes 33, 66, 100. Only the
        // last image gives exactly 100.
        val percent = ((count++).toDouble() / urls.size * 100).toInt()
        if (percent == 100) {
            // This Theme carries only id and isDownloaded; the update marks the stored row
            // downloaded, adding the row when there is none.
            Theme().apply {
                id = themeInfo.id
                isDownloaded = true
            }.apply {
                ThemeDatabase.getInstance(ThemeApp.accessor.getInstance())
                    .themeDao().update(this)
            }
        }
        // Published after the database update, so completion is reported only once the theme is
        // stored as downloaded.
        publishProgress(percent)
    }
}

/**
 * Load image; true once it is loaded.
 */
private suspend fun loadImage(url: String): Boolean {
    val app = ThemeApp.accessor.getInstance()
    val loader = app.imageLoader
    val request = ImageRequest.Builder(app)
        .data(url)
        .diskCachePolicy(CachePolicy.ENABLED)
        .size(Size.ORIGINAL)
        .allowHardware(false)
        .build()
    return loader.execute(request) is SuccessResult
}
