package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Message with nine fields, read in mergeFrom and written in writeTo, with computeSerializedSize() giving the encoded size. The
 * field numbers in computeSerializedSize() and writeTo() must match the tag cases in mergeFrom(), where a case value is field number
 * times eight plus the wire type.
 */
public final class ItemList2 extends parcel.ProtoMessage {

    public static final Parcelable.Creator<ItemList2> CREATOR = new parcel.ProtoCreator<>(ItemList2.class);

    public Header header = null;
    public ItemDetails footer = null;
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String label = "";
    public LabeledValue[] items = LabeledValue.emptyArray();
    public String url = "";
    public boolean enabled = false;

    public ItemList2() {
        // Starts as -1 and is never set again anywhere in this class.
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int k = input.readTag();
            // Tag 0 ends the loop. Any tag with no case goes to skipField, and reading stops as
            // soon as that call returns false.
            switch (k) {
                case 0:
                    return this;
                default:
                    if (!input.skipField(k))
                        return this;
                    break;
                case 10:
                    // A repeated tag 10 merges into the header already here instead of replacing
                    // it. The same holds for footer.
                    if (header == null)
                        header = new Header();

                    input.readMessage(header);
                    break;
                case 18:
                    if (footer == null)
                        footer = new ItemDetails();

                    input.readMessage(footer);
                    break;
                case 26:
                    title = input.readString();
                    break;
                case 34:
                    subtitle = input.readString();
                    break;
                // Tag 50 is field 6 (label) and tag 42 is field 5 (description). Their order in
                // the switch has no effect.
                case 50:
                    label = input.readString();
                    break;
                case 42:
                    description = input.readString();
                    break;
                case 58: {
                    // getRepeatedFieldArrayLength counts the tag-58 run. With 2 existing
                    // items and 3 new ones, the array grows to 5 and the old items stay at the
                    // front.
                    int length = WireFormatNano.getRepeatedFieldArrayLength(input, 58);
                    int i = items == null ? 0 : items.length;
                    LabeledValue[] newItems = new LabeledValue[i + length];
                    if (i != 0) System.arraycopy(items, 0, newItems, 0, i);
                    // Every entry except the last reads the next tag and drops it, because that
                    // tag is known to be 58. The last entry is left for the outer loop to read.
                    for (; i < newItems.length - 1; i++) {
                        newItems[i] = new LabeledValue();
                        input.readMessage(newItems[i]);
                        input.readTag();
                    }

                    newItems[i] = new LabeledValue();
                    input.readMessage(newItems[i]);
                    items = newItems;
                } break;
                case 66:
                    url = input.readString();
                    break;
                case 72:
                    enabled = input.readBool();
                    break;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        int k = 0;
        if (header != null) {
            k += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }

        if (footer != null) {
            k += CodedOutputByteBufferNano.computeMessageSize(2, footer);
        }

        // Title, subtitle and description always count toward the size, even when empty. Label and
        // url only count when they are not empty.
        k += CodedOutputByteBufferNano.computeStringSize(3, title);
        k += CodedOutputByteBufferNano.computeStringSize(4, subtitle);
        k += CodedOutputByteBufferNano.computeStringSize(5, description);
        if (!label.equals(""))
            k += CodedOutputByteBufferNano.computeStringSize(6, label);

        // Null items are skipped, both here and in writeTo, so the size and the bytes written stay in
        // agreement.
        if (items != null && items.length > 0)
            for (int i = 0; i < items.length; i++) {
                LabeledValue item = items[i];
                if (item != null)
                    k += CodedOutputByteBufferNano.computeMessageSize(7, item);
            }

        if (!url.equals(""))
            k += CodedOutputByteBufferNano.computeStringSize(8, url);

        // Only a true value counts here. The reader treats a missing field 9 as false.
        if (enabled)
            k += CodedOutputByteBufferNano.computeBoolSize(9, enabled);
        
        return k;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {

        if (header != null)
            output.writeMessage(1, header);

        if (footer != null)
            output.writeMessage(2, footer);

        output.writeString(3, title);
        output.writeString(4, subtitle);
        output.writeString(5, description);
        if (!label.equals(""))
            output.writeString(6, label);

        if (items != null && items.length > 0)
            for (int i = 0; i < items.length; i++) {
                LabeledValue item = items[i];
                if (item != null)
                    output.writeMessage(7, item);
            }

        if (!url.equals(""))
            output.writeString(8, url);

        if (enabled)
            output.writeBool(9, enabled);
    }
}
