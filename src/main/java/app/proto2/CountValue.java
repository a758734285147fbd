/*
 * Holds one int64 count as a protobuf nano message whose wire form is field 1 as a varint.
 * mergeFrom decodes it, and writeTo and computeSerializedSize must agree byte for byte, because
 * the computed size becomes the length prefix when this message is nested in another. A zero count
 * is left off the wire, so an empty buffer reads back as zero.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class CountValue extends ProtoMessage {
    /**
     * Android looks up a Parcelable's creator by this exact public static field name.
     */
    public static final Parcelable.Creator<CountValue> CREATOR = new ProtoCreator<>(CountValue.class);

    public long count = 0L;

    public CountValue() {
        // -1 marks the cached serialized size as not yet computed, so the first size request calls
        // computeSerializedSize.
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

            // 8 is field 1 with varint wire type, since a tag is (field << 3) | type, here (1 <<
            // 3) | 0.
            if (tag == 8) {
                count = in.readInt64();
                continue;
            }
            // Unknown fields are skipped and not kept; a false result from skipField ends parsing
            // early.
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        // Zero is omitted to match computeSerializedSize, which also adds nothing for it.
        if (count != 0L) {
            out.writeInt64(1, count);
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        if (count != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, count);
        }
        return size;
    }
}
