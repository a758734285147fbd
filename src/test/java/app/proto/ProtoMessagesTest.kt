/*
 * Checks the MetricBatch nano message in two ways. The first is a round trip through toByteArray
 * and mergeFrom. The second reads hand-written bytes in which the repeated int64 values come
 * packed and a tagged field follows them. The second test shows that the reader takes a packed run
 * and then goes on with the fields after it.
 */
package app.proto

import com.google.protobuf.nano.CodedOutputByteBufferNano
import com.google.protobuf.nano.MessageNano
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ProtoMessagesTest {

    @Test
    fun metricBatchKeepsRecordsAndValues() {
        val batch = MetricBatch().apply {
            items = arrayOf(MetricRecord().apply { timeMillis = 5L; source = "news" }, MetricRecord().apply { timeMillis = 6L })
            total = 2L
            values = longArrayOf(3L, 4L)
        }

        val read = MessageNano.mergeFrom(MetricBatch(), MessageNano.toByteArray(batch))

        assertEquals(listOf(5L, 6L), read.items.map { it.timeMillis })
        assertEquals("news", read.items[0].source)
        assertEquals(2L, read.total)
        // The plain int64 array comes back with the same values in the same order.
        assertArrayEquals(longArrayOf(3L, 4L), read.values)
    }

    @Test
    fun metricBatchReadsPackedValuesAndTheFieldsAfterThem() {
        val packed = longArrayOf(1L, 300L, 70000L)
        // The packed length is the sum of the varint sizes without tags. 1, 300 and 70000 take 1,
        // 2 and 3 bytes, so size is 6.
        val size = packed.sumOf { CodedOutputByteBufferNano.computeInt64SizeNoTag(it) }
        // 32 bytes is more than the 10 bytes written. The parse below stops at out.position(), so
        // the zero bytes left over are not read.
        val bytes = ByteArray(32)
        val out = CodedOutputByteBufferNano.newInstance(bytes)
        out.writeRawVarint32(82)
        out.writeRawVarint32(size)
        packed.forEach { out.writeInt64NoTag(it) }
        // A tagged field after the packed run. Reading 9 into total proves that the parser resumes
        // at the right offset once the packed length has been used up.
        out.writeInt64(2, 9L)

        val read = MessageNano.mergeFrom(MetricBatch(), bytes, 0, out.position())

        assertArrayEquals(packed, read.values)
        assertEquals(9L, read.total)
    }
}
