package com.elbelix.themechange.changer.util

import android.util.Log
import java.util.Locale

/**
 * Logs storage sizes in a readable form (B, KB, MB, GB, TB).
 */
object StorageLogger {
    private const val TAG = "StorageLogger"
    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    /** Formats a size in bytes with 1024 steps, as "29.8 GB", logs it and returns it. */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        var size = bytes.toDouble()
        var unit = 0
        // The loop stops at TB, so larger sizes stay in TB: 32,000,000,000 bytes gives "29.8 GB".
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        // Locale.US keeps the decimal point a dot whatever the device locale.
        val text = String.format(Locale.US, "%.1f %s", size, units[unit])
        Log.d(TAG, text)
        return text
    }
}
