package com.elbelix.themechange.changer.api

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import app.proto.DeviceBatch
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Custom serializer for DeviceBatch objects.
 * Handles serialization and deserialization for DataStore operations.
 */
object NotificationResponseSerializer : Serializer<DeviceBatch> {
    // Default value of the DataStore.
    override val defaultValue: DeviceBatch
        get() {
            // An empty store reads as a batch with zero total and no devices.
            val batch = DeviceBatch()
            batch.total = 0L
            batch.devices = emptyArray()
            return batch
        }

    // Use Dispatchers.IO for all file operations
    override suspend fun readFrom(input: InputStream): DeviceBatch = withContext(Dispatchers.IO) {
        try {
            val bytes = input.readBytes()
            // Parsing merges into a fresh batch, so fields absent from the bytes keep their
            // default values.
            val batch = DeviceBatch()
            codec.ProtoMessage.mergeFrom(batch, bytes)
            batch
        } catch (e: Exception) {
            throw CorruptionException(" Cannot read proto.", e)
        }
    }

    override suspend fun writeTo(t: DeviceBatch, output: OutputStream) = withContext(Dispatchers.IO) {
        try {
            val bytes = codec.ProtoMessage.toByteArray(t)
            output.write(bytes)
            output.flush()
        } catch (e: IOException) {
            throw CorruptionException(" Cannot write.", e)
        }
    }
}
