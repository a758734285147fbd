package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import nanoproto.BaseMessage;
import nanoproto.ProtoInput;
import parcelproto.ProtoCreator;
import parcelproto.ProtoMessage;

/**
 * Three 64-bit varints; created and modified are always written, accessed only when non-zero.
 */
public final class Counters extends ProtoMessage {
    public static final Parcelable.Creator<Counters> CREATOR = new ProtoCreator<>(Counters.class);

    public long created = 0L;

    public long modified = 0L;

    public long accessed = 0L;

    public Counters() {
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

            // Tags 8, 16 and 24 are fields 1 to 3, all varints.
            if (tag == 8) {
                created = in.readLong();
                continue;
            }
            if (tag == 16) {
                modified = in.readLong();
                continue;
            }
            if (tag == 24) {
                accessed = in.readLong();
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
        out.t(1, created);
        out.t(2, modified);
        // A zero accessed is omitted and reads back as the default 0.
        if (accessed != 0L) {
            out.t(3, accessed);
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        size += CodedOutputByteBufferNano.f(1, created);
        size += CodedOutputByteBufferNano.f(2, modified);
        // Same condition as writeTo so size and output agree.
        if (accessed != 0L) {
            size += CodedOutputByteBufferNano.f(3, accessed);
        }
        return size;
    }
}
