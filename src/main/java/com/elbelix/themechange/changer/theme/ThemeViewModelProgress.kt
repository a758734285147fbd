package com.elbelix.themechange.changer.theme

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Publishes the download progress on the main thread.
 */
internal suspend fun ThemeViewModel.publishProgress(percent: Int) {
    withContext(Dispatchers.Main) {
        // Completion is set before progress, so an observer of progress reaching 100 already sees
        // completed as true.
        if (percent == 100) {
            isDownloaded.value = true
        }
        downloadProgress.value = percent
    }
}
