/*
 * A string label with a 64-bit timestamp as a protobuf nano message, parcelable through CREATOR.
 * label is always written, while timestamp is written only when non-zero. computeSerializedSize
 * mirrors that condition, so its count matches writeTo.
 */
package app.proto2;

import android.os.Parcelable;

import parcel.ProtoCreator;
import parcel.ProtoMessage;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


public final class Record extends ProtoMessage {

    public static final Parcelable.Creator<Record> CREATOR = new ProtoCreator<>(Record.class);

    public String label = "";
    public long timestamp = 0L;

    public Record() {
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        size += CodedOutputByteBufferNano.computeStringSize(1, this.label);
        // Zero is omitted because a reader leaves timestamp at its default 0 when field 2 is
        // absent.
        if (this.timestamp != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.timestamp);
        }
        return size;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeString(1, this.label);
        if (this.timestamp != 0) {
            output.writeInt64(2, this.timestamp);
        }
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // 10 is field 1 length-delimited (label) and 16 is field 2 varint (2<<3|0, timestamp).
            // Other tags are skipped until skipField returns false or tag 0 ends the input.
            if (tag != 10) {
                if (tag != 16) {
                    if (!input.skipField(tag)) {
                        return this;
                    }
                } else {
                    timestamp = input.readInt64();
                }
            } else {
                label = input.readString();
            }
        }
    }
}
