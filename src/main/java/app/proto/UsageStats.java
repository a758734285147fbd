/*
 * Holds a three-field usage counter in the protobuf nano wire format. All three fields are always
 * written, even when zero. mergeFrom keeps the last value seen for each tag and skips unknown
 * ones.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class UsageStats extends parcel.ProtoMessage {
    public static final android.os.Parcelable.Creator<UsageStats> CREATOR = new parcel.ProtoCreator<>(UsageStats.class);
    public int count;
    public long firstSeen;
    public long lastSeen;

    @Override
    public int computeSerializedSize() {
        int size = 0;
        // With every field at zero the message is 6 bytes, one tag byte and one value byte for
        // each field. A negative count is sign-extended to a 10-byte varint.
        size += CodedOutputByteBufferNano.computeInt32Size(1, count);
        size += CodedOutputByteBufferNano.computeInt64Size(2, firstSeen);
        size += CodedOutputByteBufferNano.computeInt64Size(3, lastSeen);
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        int tag = 0;
        while ((tag = in.readTag()) != 0) {
            // Tags 8, 16 and 24 are fields 1 to 3 with the varint wire type.
            if (tag == 8) {
                count = in.readInt32();
            }
            else if (tag == 16) {
                firstSeen = in.readInt64();
            }
            else if (tag == 24) {
                lastSeen = in.readInt64();
            }
            else if (!in.skipField(tag)) {
                return this;
            }
        }
        return this;
    }

    public UsageStats() {
        cachedSize = -1;
        count = 0;
        firstSeen = 0L;
        lastSeen = 0L;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeInt32(1, count);
        output.writeInt64(2, firstSeen);
        output.writeInt64(3, lastSeen);
    }
}
