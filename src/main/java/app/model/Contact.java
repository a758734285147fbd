/*
 * Holds three strings, name, email and phone, as protobuf fields 1 to 3, decoding them in
 * mergeFrom and encoding them in writeTo. An empty string is both left out of the size and not
 * written, so a default Contact encodes to zero bytes.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Contact extends parcel.ProtoMessage {

    public static final Parcelable.Creator<Contact> CREATOR = new parcel.ProtoCreator<>(Contact.class);

    /**
     * Defaults to the empty string, which the size and write methods treat as absent.
     */
    public String name = "";
    public String email = "";
    public String phone = "";

    public Contact() {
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
                    // An unknown tag goes to skipField, and a false result stops reading.
                    if (!input.skipField(k))
                        return this;
                    break;
                case 10:
                    // Tag 10 is field 1, length-delimited. A repeated tag replaces the earlier
                    // value instead of appending to it.
                    name = input.readString();
                    break;
                // 18 = 2 × 8 + 2, which is field 2 as a length-delimited string.
                case 18:
                    email = input.readString();
                    break;
                case 26:
                    phone = input.readString();
                    break;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        // Running byte total. Each computeStringSize call counts the tag, the length prefix and
        // the UTF-8 bytes.
        int k = 0;
        // These checks must match the ones in writeTo(), or the size reported here will not match the
        // bytes written.
        if (!name.equals(""))
            k += CodedOutputByteBufferNano.computeStringSize(1, name);

        if (!email.equals(""))
            k += CodedOutputByteBufferNano.computeStringSize(2, email);

        if (!phone.equals(""))
            k += CodedOutputByteBufferNano.computeStringSize(3, phone);

        return k;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!name.equals(""))
            output.writeString(1, name);

        if (!email.equals(""))
            output.writeString(2, email);

        if (!phone.equals(""))
            output.writeString(3, phone);

    }
}
