/*
 * Holds three int64 figures as protobuf nano fields 1 to 3, each a varint. mergeFrom fills them
 * from tags in any order, and writeTo and computeSerializedSize always include all three, even at
 * zero. The smallest encoding is therefore 6 bytes, and each negative value costs 11.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class Metrics extends ProtoMessage {
    /**
     * Android finds the Parcelable creator through this public static field name.
     */
    public static final Parcelable.Creator<Metrics> CREATOR = new ProtoCreator<>(Metrics.class);

    public long total = 0L;

    public long used = 0L;

    public long limit = 0L;

    public Metrics() {
        // -1 marks the cached size as not yet computed.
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

            // Tags 8, 16 and 24 are fields 1, 2 and 3 as varints; a repeated tag keeps the last
            // value.
            if (tag == 8) {
                total = in.readInt64();
                continue;
            }
            if (tag == 16) {
                used = in.readInt64();
                continue;
            }
            if (tag == 24) {
                limit = in.readInt64();
                continue;
            }
            // Unknown fields are skipped without being stored; a false return ends the loop.
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        // None of the fields is skipped at zero, so the output never depends on the values being
        // set.
        out.writeInt64(1, total);
        out.writeInt64(2, used);
        out.writeInt64(3, limit);
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        // Each call counts one tag byte plus the varint, for example 2 bytes for 0 and 3 bytes for
        // 300.
        size += CodedOutputByteBufferNano.computeInt64Size(1, total);
        size += CodedOutputByteBufferNano.computeInt64Size(2, used);
        size += CodedOutputByteBufferNano.computeInt64Size(3, limit);
        return size;
    }
}
