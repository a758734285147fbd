/*
 * Joins an optional Header, an optional ItemDetails and an optional Payment into one protobuf-nano
 * message under field numbers 1, 2 and 3. mergeFrom creates each nested message on first sight and
 * merges later occurrences into it. computeSerializedSize and writeTo leave out null fields in the
 * same order, which keeps the length prefix used by an enclosing message accurate.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class Session extends ProtoMessage {
    public static final Parcelable.Creator<Session> CREATOR = new ProtoCreator<>(Session.class);
    public Header header;
    public ItemDetails body;
    public Payment trailer;

    public Session() {
        header = null;
        body = null;
        trailer = null;
        cachedSize = -1;
    }


    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano proto) throws IOException {
        while (true) {
            int n = proto.readTag();
            switch (n) {
                case 0:
                    return this;
                // Tags 10, 18 and 26 are fields 1, 2 and 3, each length-delimited as a nested
                // message.
                case 10:
                    if (header == null) {
                        header = new Header();
                    }
                    proto.readMessage(header);
                    break;
                case 18:
                    if (body == null) {
                        body = new ItemDetails();
                    }
                    proto.readMessage(body);
                    break;
                case 26:
                    // Reusing an existing Payment means a second field-3 entry merges with the
                    // first instead of replacing it.
                    if (trailer == null) {
                        trailer = new Payment();
                    }
                    proto.readMessage(trailer);
                    break;
                default:
                    // Unknown fields are skipped and lost; a false return for an end-group tag
                    // ends the parse.
                    if (!proto.skipField(n)) {
                        return this;
                    }
                    break;
            }
        }
    }


    @Override
    public final int computeSerializedSize() {
        int n = 0;
        // Each present message adds its tag, length prefix and body; a session with all three null
        // has size 0 and writes nothing.
        if (header != null) {
            n += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (body != null) {
            n += CodedOutputByteBufferNano.computeMessageSize(2, body);
        }
        if (trailer != null) {
            n += CodedOutputByteBufferNano.computeMessageSize(3, trailer);
        }
        return n;
    }


    @Override
    public final void writeTo(CodedOutputByteBufferNano proto) throws IOException {
        // Fields go out in ascending number order, matching the order of the size sum.
        if (header != null) {
            proto.writeMessage(1, header);
        }
        if (body != null) {
            proto.writeMessage(2, body);
        }
        if (trailer != null) {
            proto.writeMessage(3, trailer);
        }
    }
}
