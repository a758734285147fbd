/*
 * Carries three int64 counters as protobuf nano fields 1 to 3, all varints. mergeFrom fills them
 * from any order of tags, while writeTo and computeSerializedSize emit and count the same bytes.
 * The first two fields are always written and the third only when it is nonzero, so the smallest
 * encoding is 4 bytes.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class Counters extends ProtoMessage {
    public static final Parcelable.Creator<Counters> CREATOR = new ProtoCreator<>(Counters.class);

    public long created = 0L;

    public long modified = 0L;

    public long accessed = 0L;

    public Counters() {
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        while (true) {
            int tag = in.readTag();
            // tag 0 marks the end of the input
            if (tag == 0) {
                break;
            }

            // Tags 8, 16 and 24 are fields 1, 2 and 3 with varint wire type; a repeated tag
            // overwrites the earlier value.
            if (tag == 8) {
                created = in.readInt64();
                continue;
            }
            if (tag == 16) {
                modified = in.readInt64();
                continue;
            }
            if (tag == 24) {
                accessed = in.readInt64();
                continue;
            }
            // Unrecognised tags are skipped; a false return stops the loop.
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        // Written even when zero: a zero varint plus its one-byte tag costs 2 bytes, as
        // computeSerializedSize also counts.
        out.writeInt64(1, created);
        out.writeInt64(2, modified);
        // Only this field is dropped at zero; keep the same test in computeSerializedSize or
        // nested length prefixes go wrong.
        if (accessed != 0L) {
            out.writeInt64(3, accessed);
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        // A negative value costs 11 bytes: one tag byte plus the 10-byte varint that int64 uses
        // for negatives.
        size += CodedOutputByteBufferNano.computeInt64Size(1, created);
        size += CodedOutputByteBufferNano.computeInt64Size(2, modified);
        if (accessed != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(3, accessed);
        }
        return size;
    }
}
