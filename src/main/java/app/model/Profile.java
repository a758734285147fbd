/*
 * Encodes and decodes a protobuf message holding an optional Header (field 1), an optional
 * ItemDetails (field 2) and five strings in fields 3 to 7. mergeFrom maps each tag to one field,
 * creating each submessage when it is first met and merging later occurrences into it.
 * computeSerializedSize and writeTo walk the fields in the same order under the same presence
 * rules, so the computed size matches the bytes writeTo emits.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Profile extends parcel.ProtoMessage {

    public static final Parcelable.Creator<Profile> CREATOR = new parcel.ProtoCreator<>(Profile.class);

    public Header header = null;
    public ItemDetails footer = null;
    public String title = "";
    public String subtitle = "";
    public String description = "";
    /**
     * Unlike title, subtitle and description, label is left out of the output while it is empty.
     */
    public String label = "";
    public String url = "";

    public Profile() {
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Tag 0 ends the message. Unknown tags are handed to skipField, and reading ends if it
            // returns false.
            int k = input.readTag();
            switch (k) {
                case 0:
                    return this;
                default:
                    if (!input.skipField(k))
                        return this;
                    break;
                case 10:
                    // An existing Header is kept, so repeated field-1 data merges into it rather
                    // than replacing it.
                    if (header == null)
                        header = new Header();

                    input.readMessage(header);
                    break;
                case 18:
                    if (footer == null)
                        footer = new ItemDetails();

                    input.readMessage(footer);
                    break;
                // Tags 26 to 58 step by 8 and stand for fields 3 to 7, each with wire type 2. For
                // example, 7 × 8 + 2 = 58.
                case 26:
                    title = input.readString();
                    break;
                case 34:
                    subtitle = input.readString();
                    break;
                case 42:
                    description = input.readString();
                    break;
                case 50:
                    label = input.readString();
                    break;
                case 58:
                    url = input.readString();
                    break;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        int k = 0;
        if (header != null)
            k += CodedOutputByteBufferNano.computeMessageSize(1, header);

        if (footer != null)
            k += CodedOutputByteBufferNano.computeMessageSize(2, footer);

        // These three strings are always written, even when empty. Label and url are written only
        // when not empty, so each check here has to match the one in writeTo().
        k += CodedOutputByteBufferNano.computeStringSize(3, title);
        // An empty subtitle still costs two bytes: one tag byte and a zero length byte.
        k += CodedOutputByteBufferNano.computeStringSize(4, subtitle);
        k += CodedOutputByteBufferNano.computeStringSize(5, description);
        if (!label.equals(""))
            k += CodedOutputByteBufferNano.computeStringSize(6, label);

        if (!url.equals(""))
            k += CodedOutputByteBufferNano.computeStringSize(7, url);

        return k;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {

        if (header != null)
            output.writeMessage(1, header);

        if (footer != null)
            output.writeMessage(2, footer);

        // Because title, subtitle and description are written even when empty, a default Profile
        // encodes to six bytes, two for each of fields 3, 4 and 5.
        output.writeString(3, title);
        output.writeString(4, subtitle);
        output.writeString(5, description);
        if (!label.equals(""))
            output.writeString(6, label);

        if (!url.equals(""))
            output.writeString(7, url);
    }
}
