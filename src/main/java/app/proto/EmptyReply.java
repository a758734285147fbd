/*
 * Message with no fields. mergeFrom reads tags until the input ends or skipField meets an
 * end-group tag, and it discards every field it skips.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class EmptyReply extends parcel.ProtoMessage {
    public static final android.os.Parcelable.Creator<EmptyReply> CREATOR = new parcel.ProtoCreator<>(EmptyReply.class);

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        int tag = 0;
        while ((tag = in.readTag()) != 0) {
            if (!in.skipField(tag)) {
                return this;
            }
        }
        return this;
    }

    public EmptyReply() {
        // Only the size cache needs resetting, since there are no fields.
        cachedSize = -1;
    }
}
