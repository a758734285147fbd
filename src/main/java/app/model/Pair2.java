/*
 * Carries an int code and a string message as a protobuf-nano message. code is always written,
 * even when zero, while an empty message string is left out. mergeFrom returns when the input ends
 * or when skipField meets an end-group tag.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class Pair2 extends ProtoMessage {
    public static final Parcelable.Creator<Pair2> CREATOR = new ProtoCreator<>(Pair2.class);
    public int code;
    public String message;

    public Pair2() {
        code = 0;
        message = "";
        cachedSize = -1;
    }


    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano proto) throws IOException {
        while (true) {
            int n = proto.readTag();
            // Tag 0 signals end of input and is the normal return; 8 is field 1 as a varint and 18
            // is field 2 length-delimited.
            switch (n) {
                case 0:
                    return this;
                case 8:
                    code = proto.readInt32();
                    break;
                case 18:
                    message = proto.readString();
                    break;
                default:
                    if (!proto.skipField(n)) {
                        return this;
                    }
                    break;
            }
        }
    }


    @Override
    public final int computeSerializedSize() {
        int size;
        // size and total both start as the code's size; total grows only when message is
        // non-empty, so the result is either the code alone or the code plus the string.
        int total = size = 0 + CodedOutputByteBufferNano.computeInt32Size(1, code);
        // The same empty check appears in writeTo, keeping the computed size equal to the bytes
        // written.
        if (!message.equals("")) {
            total = size + CodedOutputByteBufferNano.computeStringSize(2, message);
        }
        return total;
    }


    @Override
    public final void writeTo(CodedOutputByteBufferNano proto) throws IOException {
        proto.writeInt32(1, code);
        if (!message.equals("")) {
            proto.writeString(2, message);
        }
    }
}
