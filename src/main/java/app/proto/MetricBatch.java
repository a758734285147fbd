/*
 * Carries a repeated list of MetricRecord messages (field 1), a 64-bit total (field 2) and a
 * repeated list of 64-bit values (field 10). mergeFrom appends to the existing arrays and accepts
 * field 10 both as one tag per value and as a single packed block. writeTo always emits field 10
 * with one tag per value, so packed input is written back out unpacked. computeSerializedSize must
 * mirror writeTo exactly, including the per-value tag bytes.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class MetricBatch extends parcel.ProtoMessage {
    public static final android.os.Parcelable.Creator<MetricBatch> CREATOR = new parcel.ProtoCreator<>(MetricBatch.class);
    public app.proto.MetricRecord[] items;
    public long total;
    public long[] values;

    @Override
    public int computeSerializedSize() {
        int size = 0;
        if (items != null && items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                app.proto.MetricRecord element = this.items[i];
                if (element != null)
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
            }
        }
        if (total != 0L)
            size += CodedOutputByteBufferNano.computeInt64Size(2, total);
        if (values != null && values.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.values.length; i++) {
                long element = this.values[i];
                // Example: values {1, 300} give dataSize 1 + 2 = 3, and the per-element tag bytes
                // below bring the total to 5. A negative value takes 10 bytes.
                dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(element);
            }
            size += dataSize;
            // one tag byte per element of field 10
            size += 1 * this.values.length;
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        int tag = 0;
        while ((tag = in.readTag()) != 0) {
            // Tag 10 is field 1, length-delimited. The run of identical tags is counted first, so
            // the items array is grown once and the new records are appended after the existing
            // ones.
            if (tag == 10) {
                int length = WireFormatNano.getRepeatedFieldArrayLength(in, 10);
                int current = items == null ? 0 : items.length;
                app.proto.MetricRecord[] alloc = new app.proto.MetricRecord[length+current];
                if (current != 0)
                    System.arraycopy(items, 0, alloc, 0, current);
                // All but the last record also consume the next tag, and the last leaves its
                // following tag for the outer readTag.
                while (current < alloc.length - 1) {
                    alloc[current] = new MetricRecord();
                    in.readMessage(alloc[current]);
                    in.readTag();
                    current++;
                }
                alloc[current] = new app.proto.MetricRecord();
                in.readMessage(alloc[current]);
                items = alloc;
            }
            else if (tag == 16) {
                total = in.readInt64();
            }
            else if (tag == 80) {
                int length = WireFormatNano.getRepeatedFieldArrayLength(in, 80);
                int current = values == null ? 0 : values.length;
                long[] alloc = new long[length+current];
                if (current != 0)
                    System.arraycopy(values, 0, alloc, 0, current);
                while (current < alloc.length - 1) {
                    alloc[current] = in.readInt64();
                    in.readTag();
                    current++;
                }
                alloc[current] = in.readInt64();
                values = alloc;
            }
            else if (tag == 82) {
                // packed values: count the entries up to the limit, rewind, then read them
                int token = in.pushLimit(in.readRawVarint32());
                int oldpos = in.getPosition();
                int length = 0;
                // With no limit set, getBytesUntilLimit() yields -1, which ends the counting.
                while (in.getBytesUntilLimit() > 0) {
                    in.readInt64();
                    length++;
                }
                // Rewinding lets the same bytes be read again into the array once it has the right
                // size.
                in.rewindToPosition(oldpos);
                int current = values == null ? 0 : values.length;
                long[] alloc = new long[length+current];
                if (current != 0)
                    System.arraycopy(values, 0, alloc, 0, current);
                while (current < alloc.length) {
                    alloc[current] = in.readInt64();
                    current++;
                }
                values = alloc;
                in.popLimit(token);
            }
            else if (!in.skipField(tag)) {
                return this;
            }
        }
        return this;
    }

    public MetricBatch() {
        // Double-checked lazy creation of the shared empty array under InternalNano.LAZY_INIT_LOCK; the field
        // is volatile so other threads see it set.
        if (MetricRecord.cachedArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (MetricRecord.cachedArray == null) {
                    MetricRecord.cachedArray = new MetricRecord[0];
                }
            }
        }
        items = MetricRecord.cachedArray;
        total = 0L;
        // Field 10 starts as the library's shared zero-length long array, so mergeFrom sees a
        // current length of 0.
        values = WireFormatNano.EMPTY_LONG_ARRAY;
        cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                app.proto.MetricRecord element = items[i];
                if (element!= null)
                    output.writeMessage(1, element);
            }
        }
        if (total != 0L)
            output.writeInt64(2, total);
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                long element = values[i];
                // Each value goes out with its own tag, which is why computeSerializedSize counts one tag
                // byte per element.
                output.writeInt64(10, element);
            }
        }
    }
}
