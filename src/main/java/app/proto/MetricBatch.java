package app.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import wire.Intrinsics;
import codec.ProtoInput;
import codec.ProtoLocks;
import codec.ProtoMessage;

/**
 * Holds repeated MetricRecord entries, an optional total, and repeated longs in field 10, which
 * are written unpacked.
 */
public final class MetricBatch extends parcel.ProtoMessage {
    public static final android.os.Parcelable.Creator<MetricBatch> CREATOR = new parcel.ProtoCreator<>(MetricBatch.class);
    public app.proto.MetricRecord[] items;
    public long total;
    public long[] values;

    @Override
    public int computeSize() {
        int size = 0;
        if (items != null && items.length > 0) {
            for (int i = 0; i < this.items.length; i++) {
                app.proto.MetricRecord element = this.items[i];
                // Null entries are skipped here and in writeTo, so they add no bytes.
                if (element != null)
                    size += CodedOutputByteBufferNano.h(1, element);
            }
        }
        if (total != 0L)
            size += CodedOutputByteBufferNano.f(2, total);
        if (values != null && values.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.values.length; i++) {
                long element = this.values[i];
                dataSize += CodedOutputByteBufferNano.g(element);
            }
            size += dataSize;
            // one tag byte per element of field 10
            size += 1 * this.values.length;
        }
        return size;
    }

    @Override
    public ProtoMessage readFrom(ProtoInput in) {
        int tag = 0;
        while ((tag = in.readTag()) != 0) {
            if (tag == 10) {
                // Counts the consecutive field-1 records so the array grows once; new entries are
                // appended after any already read.
                int length = Intrinsics.countRepeated(in, 10);
                int current = items == null ? 0 : items.length;
                app.proto.MetricRecord[] alloc = new app.proto.MetricRecord[length+current];
                if (current != 0)
                    System.arraycopy(items, 0, alloc, 0, current);
                while (current < alloc.length - 1) {
                    alloc[current] = new MetricRecord();
                    in.readMessage(alloc[current]);
                    // Consumes the next repeated tag; the last element is read after the loop
                    // because the outer loop reads the tag that follows it.
                    in.readTag();
                    current++;
                }
                alloc[current] = new app.proto.MetricRecord();
                in.readMessage(alloc[current]);
                items = alloc;
            }
            else if (tag == 16) {
                total = in.readLong();
            }
            else if (tag == 80) {
                // Unpacked form of field 10; for example, three tags of 80 on top of two existing
                // values give an array of five.
                int length = Intrinsics.countRepeated(in, 80);
                int current = values == null ? 0 : values.length;
                long[] alloc = new long[length+current];
                if (current != 0)
                    System.arraycopy(values, 0, alloc, 0, current);
                while (current < alloc.length - 1) {
                    alloc[current] = in.readLong();
                    in.readTag();
                    current++;
                }
                alloc[current] = in.readLong();
                values = alloc;
            }
            else if (tag == 82) {
                // packed values: count the entries up to the limit, rewind, then read them
                int token = in.pushLimit(in.readInt());
                int oldpos = in.bufferPos - in.bufferStart;
                int length = 0;
                // A limit of Integer.MAX_VALUE means none is set and yields -1, which ends the
                // counting.
                while ((in.currentLimit == Integer.MAX_VALUE ? -1 : in.currentLimit - in.bufferPos) > 0) {
                    in.readLong();
                    length++;
                }
                in.rewindTo(oldpos);
                int current = values == null ? 0 : values.length;
                long[] alloc = new long[length+current];
                if (current != 0)
                    System.arraycopy(values, 0, alloc, 0, current);
                while (current < alloc.length) {
                    alloc[current] = in.readLong();
                    current++;
                }
                values = alloc;
                // Restores the outer limit so that fields after the packed block are read.
                in.popLimit(token);
            }
            else if (!in.skipField(tag)) {
                return this;
            }
        }
        return this;
    }

    public MetricBatch() {
        // Double-checked lazy creation of the shared empty array under ProtoLocks.lock; the field
        // is volatile so other threads see it set.
        if (MetricRecord.cachedArray == null) {
            synchronized (ProtoLocks.lock) {
                if (MetricRecord.cachedArray == null) {
                    MetricRecord.cachedArray = new MetricRecord[0];
                }
            }
        }
        items = MetricRecord.cachedArray;
        total = 0L;
        // The shared empty array stands for no values, so writeTo emits nothing for this field.
        values = Intrinsics.EMPTY_LONGS;
        cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                app.proto.MetricRecord element = items[i];
                if (element!= null)
                    output.u(1, element);
            }
        }
        if (total != 0L)
            output.t(2, total);
        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                long element = values[i];
                // Each value goes out with its own tag, which is why computeSize counts one tag
                // byte per element.
                output.t(10, element);
            }
        }
    }
}
