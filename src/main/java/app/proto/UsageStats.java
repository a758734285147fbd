package app.proto;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import codec.ProtoInput;
import codec.ProtoMessage;

/**
 * Protobuf message with one int and two long fields, all always written, even when zero.
 */
public final class UsageStats extends parcel.ProtoMessage {
    public static final android.os.Parcelable.Creator<UsageStats> CREATOR = new parcel.ProtoCreator<>(UsageStats.class);
    public int count;
    public long firstSeen;
    public long lastSeen;

    @Override
    public int computeSize() {
        int size = 0;
        size += CodedOutputByteBufferNano.e(1, count);
        size += CodedOutputByteBufferNano.f(2, firstSeen);
        size += CodedOutputByteBufferNano.f(3, lastSeen);
        return size;
    }

    @Override
    public ProtoMessage readFrom(ProtoInput in) {
        int tag = 0;
        // Tag 8, 16 and 24 are fields 1, 2 and 3 as varints; anything else is skipped.
        while ((tag = in.readTag()) != 0) {
            if (tag == 8) {
                count = in.readInt();
            }
            else if (tag == 16) {
                firstSeen = in.readLong();
            }
            else if (tag == 24) {
                lastSeen = in.readLong();
            }
            else if (!in.skipField(tag)) {
                return this;
            }
        }
        return this;
    }

    public UsageStats() {
        // -1 marks the size as not yet computed.
        cachedSize = -1;
        count = 0;
        firstSeen = 0L;
        lastSeen = 0L;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        output.s(1, count);
        output.t(2, firstSeen);
        output.t(3, lastSeen);
    }
}
