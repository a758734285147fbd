package com.elbelix.themechange.changer.api

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import app.proto.MetricBatch
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Custom serializer for MetricBatch objects.
 * Handles serialization and deserialization for DataStore operations.
 */
object NewsResponseSerializer : Serializer<MetricBatch> {
    // Default value of the DataStore.
    override val defaultValue: MetricBatch
        get() {
            val batch = MetricBatch()
            batch.items = emptyArray()
            batch.values = longArrayOf()
            batch.total = 0L
            return MetricBatch()
        }

    // Use Dispatchers.IO for all file operations
    override suspend fun readFrom(input: InputStream): MetricBatch = withContext(Dispatchers.IO) {
        try {
            // The whole stream is read into memory before parsing, so the stored batch must fit in
            // a single byte array.
            val bytes = input.readBytes()
            val batch = MetricBatch()
            codec.ProtoMessage.mergeFrom(batch, bytes)
            batch
        } catch (e: com.google.protobuf.nano.InvalidProtocolBufferNanoException) {
            throw CorruptionException(" Cannot read proto.", e)
        }
    }

    override suspend fun writeTo(t: MetricBatch, output: OutputStream) = withContext(Dispatchers.IO) {
        try {
            val bytes = codec.ProtoMessage.toByteArray(t)
            output.write(bytes)
            output.flush()
        } catch (e: IOException) {
            throw CorruptionException(" Cannot write.", e)
        }
    }
}
