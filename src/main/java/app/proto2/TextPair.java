/*
 * Holds a key and a value string as protobuf nano fields 1 and 2. It is used as the element type
 * of repeated fields in Item and Profile, which take their initial zero-length array from
 * emptyArray. Both strings are always written, so a pair of empty strings encodes as 4 bytes, and
 * writeTo and computeSerializedSize must stay in step.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class TextPair extends ProtoMessage {
    /**
     * Android finds the Parcelable creator through this public static field name.
     */
    public static final Parcelable.Creator<TextPair> CREATOR = new ProtoCreator<>(TextPair.class);

    public String key = "";

    public String value = "";

    /**
     * Creates the shared zero-length array on first use with double-checked locking on the library
     * lock; later calls return the same instance without locking.
     */
    public static TextPair[] emptyArray() {
        if (cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cachedEmpty == null) {
                    cachedEmpty = new TextPair[0];
                }
            }
        }
        return cachedEmpty;
    }

    /**
     * volatile makes the array written inside the lock visible to the unlocked first check in
     * emptyArray.
     */
    public static volatile TextPair[] cachedEmpty;

    public TextPair() {
        // -1 marks the size cache as not yet filled.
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

            // Tag 10 is field 1 and tag 18 field 2, both length-delimited strings.
            if (tag == 10) {
                key = in.readString();
                continue;
            }
            if (tag == 18) {
                value = in.readString();
                continue;
            }
            // Unknown fields are skipped and discarded; a false result ends parsing.
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        out.writeString(1, key);
        out.writeString(2, value);
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        // Each string costs one tag byte, a varint length and its UTF-8 bytes, for example 2 bytes
        // for "" and 4 bytes for "ab".
        size += CodedOutputByteBufferNano.computeStringSize(1, key);
        size += CodedOutputByteBufferNano.computeStringSize(2, value);
        return size;
    }
}
