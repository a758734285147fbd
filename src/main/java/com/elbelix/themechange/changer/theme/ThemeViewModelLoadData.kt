/*
 * Reads the stored theme row for an id and reports on the main thread whether one exists.
 */
package com.elbelix.themechange.changer.theme

import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.theme.store.ThemeDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * load data
 */
internal suspend fun ThemeViewModel.loadData(id: Long) {
    val theme =
        ThemeDatabase.getInstance(ThemeApp.accessor.getInstance()).themeDao().findById(id)
    withContext(Dispatchers.Main) {
        // A found row counts as downloaded, whatever its own isDownloaded field holds.
        isDownloaded.value = theme != null
    }
}
