/*
 * A key/value string pair as a protobuf nano message, parcelable through CREATOR, and the element
 * type of LabelList. Both strings are always counted and written, even when empty, and mergeFrom
 * reads them back by tag.
 */
package app.proto2;

import android.os.Parcelable;

import parcel.ProtoCreator;
import parcel.ProtoMessage;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


public final class Label extends ProtoMessage {

    /**
     * Shared empty array; LabelList fills it in lazily under InternalNano.LAZY_INIT_LOCK.
     */
    public static volatile Label[] cachedArray;

    public static final Parcelable.Creator<Label> CREATOR = new ProtoCreator<>(Label.class);

    public String key = "";
    public String value = "";

    public Label() {
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        // An empty key still costs two bytes: one tag byte plus a zero length byte.
        size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
        size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
        return size;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeString(1, this.key);
        output.writeString(2, this.value);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // 10 is field 1 (key) and 18 is field 2 (value), both length-delimited. Any other tag
            // is skipped, and a false return from skipField (an end-group tag) ends the message.
            if (tag != 10) {
                if (tag != 18) {
                    if (!input.skipField(tag)) {
                        return this;
                    }
                } else {
                    value = input.readString();
                }
            } else {
                key = input.readString();
            }
        }
    }
}
