package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import nanoproto.BaseMessage;
import nanoproto.ProtoInput;
import parcelproto.ProtoCreator;
import parcelproto.ProtoMessage;

/**
 * Message holding a single 64-bit varint, field 1.
 */
public final class LongValue extends ProtoMessage {
    public static final Parcelable.Creator<LongValue> CREATOR = new ProtoCreator<>(LongValue.class);

    public long value = 0L;

    public LongValue() {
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

            // Tag 8 is field 1 with wire type 0 (varint): 1 << 3.
            if (tag == 8) {
                value = in.readLong();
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
        // A zero value is not written, so it reads back as the default 0.
        if (value != 0L) {
            out.t(1, value);
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        // Same zero check as writeTo so the computed size matches the bytes written.
        if (value != 0L) {
            size += CodedOutputByteBufferNano.f(1, value);
        }
        return size;
    }
}
