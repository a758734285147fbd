/*
 * A protobuf nano message with no fields, parcelable through CREATOR; reading it consumes and
 * discards whatever fields the input holds.
 */
package app.proto2;

import android.os.Parcelable;

import parcel.ProtoCreator;
import parcel.ProtoMessage;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class EmptyMessage2 extends ProtoMessage {

    public static final Parcelable.Creator<EmptyMessage2> CREATOR = new ProtoCreator<>(EmptyMessage2.class);

    public EmptyMessage2()
    {
        // -1 leaves the cached serialized size unset.
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // No known fields: skip everything until the end of the message
        int tag;
        do {
            tag = input.readTag();
        } while (tag != 0 && input.skipField(tag));
        return this;
    }
}
