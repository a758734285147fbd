package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

/**
 * Extra part of an item list; no caller reads a field of it yet. Input fields are skipped.
 */
public final class Extra extends ProtoMessage {
    public static final Parcelable.Creator<Extra> CREATOR = new ProtoCreator<>(Extra.class);

    public Extra() {
        // A cachedSize of -1 marks the size as not yet computed.
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        int tag;
        while ((tag = in.readTag()) != 0) {
            // Every field is skipped, and an end-group tag ends the message.
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }
}
