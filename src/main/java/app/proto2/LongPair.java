/*
 * Holds two int64 values as protobuf nano fields 1 and 2, both varints. mergeFrom accepts them in
 * any order, and writeTo and computeSerializedSize share one rule: the first value is always
 * written and the second only when it is nonzero. A pair of zeros therefore encodes as 2 bytes.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class LongPair extends ProtoMessage {
    /**
     * Android finds the Parcelable creator through this public static field name.
     */
    public static final Parcelable.Creator<LongPair> CREATOR = new ProtoCreator<>(LongPair.class);

    public long first = 0L;

    public long second = 0L;

    public LongPair() {
        // -1 leaves the size cache unset until the size is first computed.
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

            // Tags 8 and 16 are fields 1 and 2 with varint wire type; a later value overwrites an
            // earlier one.
            if (tag == 8) {
                first = in.readInt64();
                continue;
            }
            if (tag == 16) {
                second = in.readInt64();
                continue;
            }
            // Unknown fields are dropped; a false result from skipField ends the loop.
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        // Always written, so a zero here still adds a tag byte and one value byte.
        out.writeInt64(1, first);
        if (second != 0L) {
            out.writeInt64(2, second);
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        size += CodedOutputByteBufferNano.computeInt64Size(1, first);
        // Must test the same condition as writeTo, or the length prefix of an enclosing message
        // would be wrong.
        if (second != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, second);
        }
        return size;
    }
}
