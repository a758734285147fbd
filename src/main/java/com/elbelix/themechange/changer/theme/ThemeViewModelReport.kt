/*
 * Sends a report for a theme id; the request carries 1 in first and the id in second.
 */
package com.elbelix.themechange.changer.theme

import com.elbelix.themechange.changer.api.ThemeOwnApi
import app.proto2.LongPair as ReportRequest

/**
 * report.
 */
internal suspend fun ThemeViewModel.report(id: Long) {
    // Exceptions from the request are swallowed here.
    try {
        ThemeOwnApi.themeViewReport(ReportRequest().also {
            it.second = id
            it.first = 1L
        })
    } catch (e: Exception) {
    }
}
