/*
 * Wraps an optional Header as field 1 and an optional ItemDetails as field 2 in a protobuf
 * message. mergeFrom creates each submessage the first time its tag appears and merges into it.
 * The size and write methods include a submessage only when it is not null.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Envelope2 extends parcel.ProtoMessage {

    public static final Parcelable.Creator<Envelope2> CREATOR = new parcel.ProtoCreator<>(Envelope2.class);

    public Header header = null;
    public ItemDetails footer = null;

    public Envelope2() {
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
                case 10:
                    // An existing header is reused, so a second field-1 occurrence merges into the
                    // first instead of replacing it.
                    if (header == null)
                        header = new Header();

                    input.readMessage(header);
                    break;
                case 18:
                    if (footer == null)
                        footer = new ItemDetails();

                    input.readMessage(footer);
                    break;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        int k = 0;
        // Null means the field is absent. A non-null but empty Header still adds its tag and a
        // zero length byte.
        if (header != null)
            k += CodedOutputByteBufferNano.computeMessageSize(1, header);

        if (footer != null)
            k += CodedOutputByteBufferNano.computeMessageSize(2, footer);

        return k;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {

        if (header != null)
            output.writeMessage(1, header);

        if (footer != null)
            output.writeMessage(2, footer);

    }
}
