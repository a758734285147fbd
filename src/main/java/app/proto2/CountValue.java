package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import nanoproto.BaseMessage;
import nanoproto.ProtoInput;
import parcelproto.ProtoCreator;
import parcelproto.ProtoMessage;

/**
 * Single 64-bit varint count, field 1, omitted when zero.
 */
public final class CountValue extends ProtoMessage {
    public static final Parcelable.Creator<CountValue> CREATOR = new ProtoCreator<>(CountValue.class);

    public long count = 0L;

    public CountValue() {
        cachedSize = -1;
    }

    @Override
    public final BaseMessage mergeFrom(ProtoInput in) {
        while (true) {
            int tag = in.readTag();
            // tag 0 marks the end of the input
            if (tag == 0) {
                break;
            }

            // Tag 8 is field 1 with wire type 0.
            if (tag == 8) {
                count = in.readLong();
                continue;
            }
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws CodedOutputByteBufferNano.OutOfSpaceException {
        // Zero is not written; an empty message parses back to count 0.
        if (count != 0L) {
            out.t(1, count);
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        // Matches the zero check in writeTo.
        if (count != 0L) {
            size += CodedOutputByteBufferNano.f(1, count);
        }
        return size;
    }
}
