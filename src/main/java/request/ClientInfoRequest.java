/*
 * Nano protobuf message with three fields, numbered 1 to 3. The constructor sets the defaults.
 * computeSerializedSize and writeTo cover every field in the same order and must agree byte for
 * byte. mergeFrom reads fields back by tag until the input ends.
 */
package request;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * What the app tells the server about this client (tool-api/update-client-info): its push token,
 * its analytics app instance id and its time zone's standard offset in minutes. Every field is
 * always written.
 */
public final class ClientInfoRequest extends MessageNano {
    public String fcmToken;
    public String appInstanceId;
    public long timeZoneOffset;

    public ClientInfoRequest() {
        // -1 marks the size as not computed yet, so MessageNano will compute it on the next call.
        cachedSize = -1;
        fcmToken = "";
        appInstanceId = "";
        timeZoneOffset = 0L;
    }

    @Override
    protected int computeSerializedSize() {
        int size = 0;
        size += CodedOutputByteBufferNano.computeStringSize(1, fcmToken);
        size += CodedOutputByteBufferNano.computeStringSize(2, appInstanceId);
        size += CodedOutputByteBufferNano.computeInt64Size(3, timeZoneOffset);
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeString(1, fcmToken);
        output.writeString(2, appInstanceId);
        // Written as a varint: a negative offset, as west of UTC, takes ten bytes.
        output.writeInt64(3, timeZoneOffset);
    }

    @Override
    public ClientInfoRequest mergeFrom(CodedInputByteBufferNano in) throws IOException {
        int tag;
        // readTag returns 0 at the end of the input.
        while ((tag = in.readTag()) != 0) {
            // A tag is the field number shifted left by 3, combined with the wire type: 10 is
            // field 1 length-delimited, 18 is field 2 length-delimited, and 24 is field 3 varint.
            if (tag == 10) {
                fcmToken = in.readString();
            } else if (tag == 18) {
                appInstanceId = in.readString();
            } else if (tag == 24) {
                timeZoneOffset = in.readInt64();
            } else if (!in.skipField(tag)) {
                return this;
            }
        }
        return this;
    }
}
