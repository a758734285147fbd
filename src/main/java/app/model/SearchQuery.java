/*
 * Represents a protobuf message with an int count (field 1), strings key, label and hint (fields 2
 * to 4) and an optional Contact submessage (field 5). mergeFrom fills the fields by tag.
 * computeSerializedSize and writeTo encode the fields in field order: count and key are written
 * every time, while label, hint and contact are written only when non-empty or non-null.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class SearchQuery extends parcel.ProtoMessage {

    public static final Parcelable.Creator<SearchQuery> CREATOR = new parcel.ProtoCreator<>(SearchQuery.class);

    public int count = 0;
    public String key = "";
    public String label = "";
    public String hint = "";
    /**
     * Stays null until a tag-42 field arrives. mergeFrom then creates the Contact and merges any
     * later occurrences into that same object.
     */
    public Contact contact = null;

    public SearchQuery() {
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // Reading stops at tag 0, or when skipField returns false for an unknown tag.
            int k = input.readTag();
            switch (k) {
                case 0:
                    return this;
                default:
                    if (!input.skipField(k))
                        return this;
                    break;
                // 8 = 1 × 8 + 0, which is field 1 encoded as a varint.
                case 8:
                    count = input.readInt32();
                    break;
                case 18:
                    key = input.readString();
                    break;
                case 26:
                    label = input.readString();
                    break;
                case 34:
                    hint = input.readString();
                    break;
                case 42:
                    if (contact == null)
                        contact = new Contact();

                    input.readMessage(contact);
                    break;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        int k = 0;
        // Count is added even when it is 0, so the size matches writeTo(), which always writes field 1.
        k += CodedOutputByteBufferNano.computeInt32Size(1, count);
        // Key is counted even when it is empty, in which case it adds two bytes: a tag and a zero
        // length.
        k += CodedOutputByteBufferNano.computeStringSize(2, key);
        if (!label.equals(""))
            k += CodedOutputByteBufferNano.computeStringSize(3, label);

        if (!hint.equals(""))
            k += CodedOutputByteBufferNano.computeStringSize(4, hint);

        if (contact != null)
            k += CodedOutputByteBufferNano.computeMessageSize(5, contact);

        return k;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {

        // With default values, count 0 and an empty key give four bytes in total: two for field 1
        // (tag and varint 0) and two for field 2.
        output.writeInt32(1, count);
        output.writeString(2, key);
        if (!label.equals(""))
            output.writeString(3, label);

        if (!hint.equals(""))
            output.writeString(4, hint);

        if (contact != null)
            output.writeMessage(5, contact);
    }
}
