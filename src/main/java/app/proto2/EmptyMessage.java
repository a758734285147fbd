/*
 * Declares no fields, so mergeFrom only consumes input. It reads every tag and skips its field
 * until the end of the input, or until skipField returns false.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class EmptyMessage extends ProtoMessage {
    /**
     * Android finds the Parcelable creator through this public static field name.
     */
    public static final Parcelable.Creator<EmptyMessage> CREATOR = new ProtoCreator<>(EmptyMessage.class);

    public EmptyMessage() {
        // -1 means the serialized size has not been computed yet.
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        // no known fields: skip everything until the end of the input
        while (true) {
            int tag = in.readTag();
            if (tag == 0) {
                break;
            }

            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }
}
