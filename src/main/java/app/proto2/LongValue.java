/*
 * Holds a single int64 value as protobuf nano field 1, a varint. mergeFrom reads it from any
 * stream and skips unknown fields. writeTo leaves out a zero value and computeSerializedSize
 * counts nothing for it, so the default message encodes to zero bytes.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class LongValue extends ProtoMessage {
    /**
     * Android finds the Parcelable creator by this exact public static name.
     */
    public static final Parcelable.Creator<LongValue> CREATOR = new ProtoCreator<>(LongValue.class);

    public long value = 0L;

    public LongValue() {
        // -1 marks the serialized size as not computed yet.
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

            // 8 is (1 << 3) | 0, meaning field 1 with varint wire type.
            if (tag == 8) {
                value = in.readInt64();
                continue;
            }
            // Any other field is skipped and lost; a false result stops parsing.
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        // The zero test here must mirror the one in computeSerializedSize.
        if (value != 0L) {
            out.writeInt64(1, value);
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        if (value != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, value);
        }
        return size;
    }
}
