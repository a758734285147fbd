/*
 * Field-less request message. mergeFrom skips every field it reads and stops at the end of input
 * or at an end-group tag, keeping nothing. The constructor only resets cachedSize.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class EmptyRequest extends parcel.ProtoMessage {
    public static final android.os.Parcelable.Creator<EmptyRequest> CREATOR = new parcel.ProtoCreator<>(EmptyRequest.class);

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

    public EmptyRequest() {
        cachedSize = -1;
    }
}
