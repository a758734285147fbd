/*
 * Models a protobuf message with an int count and a string name in fields 1 and 2, plus optional
 * Account2 and AccountInfo submessages in fields 3 and 4. mergeFrom sets fields by tag and merges
 * repeated submessage fields into objects it creates on first sight. computeSerializedSize and
 * writeTo encode fields 1 to 4 in order under the same null checks.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Session2 extends parcel.ProtoMessage {

    public static final Parcelable.Creator<Session2> CREATOR = new parcel.ProtoCreator<>(Session2.class);

    public int count = 0;
    public String name = "";
    /**
     * Stays null until tag 26 is read. writeTo and computeSerializedSize both skip it while it is
     * null.
     */
    public Account2 account = null;
    public AccountInfo config = null;

    public Session2() {
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int k = input.readTag();
            switch (k) {
                case 0:
                    return this;
                default:
                    if (!input.skipField(k))
                        return this;
                    break;
                // Tag 8 is field 1 with the varint wire type, and a later tag 8 overwrites the
                // earlier count.
                case 8:
                    count = input.readInt32();
                    break;
                case 18:
                    name = input.readString();
                    break;
                case 26:
                    if (account == null)
                        account = new Account2();

                    input.readMessage(account);
                    break;
                // 34 = 4 × 8 + 2, which is field 4 as a length-delimited AccountInfo. An existing
                // config is merged into rather than replaced.
                case 34: {
                    if (config == null)
                        config = new AccountInfo();

                    input.readMessage(config);
                } break;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        int k = 0;
        // This must match writeTo(), which writes count and name even when they hold default values.
        k += CodedOutputByteBufferNano.computeInt32Size(1, count);
        k += CodedOutputByteBufferNano.computeStringSize(2, name);
        if (account != null)
            k += CodedOutputByteBufferNano.computeMessageSize(3, account);

        if (config != null)
            k += CodedOutputByteBufferNano.computeMessageSize(4, config);

        return k;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {

        // A default Session2 encodes to four bytes: a tag and a zero for count, then a tag and a
        // zero length for name.
        output.writeInt32(1, count);
        output.writeString(2, name);
        if (account != null)
            output.writeMessage(3, account);

        if (config != null)
            output.writeMessage(4, config);
    }
}
