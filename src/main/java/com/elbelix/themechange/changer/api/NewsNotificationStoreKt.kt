/*
 * Declares two Context extension properties, each giving a protobuf DataStore saved to its own
 * file through its own serializer.
 */
package com.elbelix.themechange.changer.api

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import app.proto.DeviceBatch
import app.proto.MetricBatch

/**
 * The dataStore delegate keeps one instance per file, so every Context shares it.
 */
val Context.newsDataStore: DataStore<MetricBatch> by dataStore(
    fileName = "NewsResponse.pb",
    serializer = NewsResponseSerializer
)

val Context.notificationStore: DataStore<DeviceBatch> by dataStore(
    fileName = "notificationResponse.pb",
    serializer = NotificationResponseSerializer
)
