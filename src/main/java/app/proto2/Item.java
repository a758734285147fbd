/*
 * Describes one entry as a protobuf nano message: an int64 id, two strings, a repeated TextPair
 * field, an int64 size and a flag. mergeFrom reads tags in a loop, with the repeated field grown
 * in bulk runs, and writeTo and computeSerializedSize must walk the fields in the same way so that
 * nested length prefixes stay correct. The static cachedEmpty is filled by ItemList's constructor
 * and shared by all of its instances.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class Item extends ProtoMessage {
    /**
     * Zero-length array shared by lists of Item; set lazily under InternalNano.LAZY_INIT_LOCK.
     */
    public static volatile Item[] cachedEmpty;

    public static final Parcelable.Creator<Item> CREATOR = new ProtoCreator<>(Item.class);

    public long id = 0L;

    public String name = "";

    public String label = "";

    /**
     * Starts as the one zero-length array shared through TextPair.emptyArray, so a new Item
     * allocates no array for parts.
     */
    public TextPair[] parts = TextPair.emptyArray();

    public long size = 0L;

    public boolean enabled = false;

    public Item() {
        // -1 marks the size cache as empty until the size is first computed.
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        while (true) {
            int tag = in.readTag();
            // tag 0 marks the end of the input
            if (tag == 0) {
                break;
            }

            // Tag 8 is field 1 as a varint, 18 field 2 and 26 field 3 as length-delimited strings.
            if (tag == 8) {
                id = in.readInt64();
                continue;
            }
            if (tag == 18) {
                name = in.readString();
                continue;
            }
            if (tag == 26) {
                label = in.readString();
                continue;
            }
            // Tag 34 is field 4, length-delimited, holding one embedded TextPair per entry.
            if (tag == 34) {
                // grow the array by the run of consecutive entries with this tag
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(in, 34);
                int i;
                TextPair[] newArray;
                if (parts == null) {
                    i = 0;
                } else {
                    i = parts.length;
                }
                newArray = new TextPair[arrayLength + i];
                // Existing entries are kept and new ones appended, so merging twice accumulates
                // parts rather than replacing them.
                if (i != 0) {
                    System.arraycopy(parts, 0, newArray, 0, i);
                }
                // Each element but the last is followed by another tag-34 entry, so its tag is
                // consumed here without checking it.
                while (i < newArray.length - 1) {
                    newArray[i] = new TextPair();
                    in.readMessage(newArray[i]);
                    in.readTag();
                    i++;
                }
                // The last element is read without consuming the following tag, so the outer
                // loop's readTag sees whatever comes next.
                newArray[i] = new TextPair();
                in.readMessage(newArray[i]);
                parts = newArray;
                continue;
            }
            // Tag 40 is field 5 and tag 48 field 6, both varints.
            if (tag == 40) {
                size = in.readInt64();
                continue;
            }
            if (tag == 48) {
                enabled = in.readBool();
                continue;
            }
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        // id, name and label are always written, even at 0 or "", costing 2 bytes each in that
        // case.
        out.writeInt64(1, id);
        out.writeString(2, name);
        out.writeString(3, label);
        if (parts != null && parts.length > 0) {
            for (int i = 0; i < parts.length; i++) {
                TextPair element = parts[i];
                // Null slots are skipped here and in computeSerializedSize alike, so the written
                // bytes match the counted size.
                if (element != null) {
                    out.writeMessage(4, element);
                }
            }
        }
        // size and enabled are omitted at their defaults, with the same tests repeated in
        // computeSerializedSize.
        if (size != 0L) {
            out.writeInt64(5, size);
        }
        if (enabled) {
            out.writeBool(6, enabled);
        }
    }

    @Override
    public final int computeSerializedSize() {
        // This local shadows the size field, which is why the field is reached below as this.size.
        int size = 0;
        size += CodedOutputByteBufferNano.computeInt64Size(1, id);
        size += CodedOutputByteBufferNano.computeStringSize(2, name);
        size += CodedOutputByteBufferNano.computeStringSize(3, label);
        if (parts != null && parts.length > 0) {
            for (int i = 0; i < parts.length; i++) {
                TextPair element = parts[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                }
            }
        }
        // Must read this.size; the bare name here is the running total.
        if (this.size != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(5, this.size);
        }
        if (enabled) {
            size += CodedOutputByteBufferNano.computeBoolSize(6, enabled);
        }
        return size;
    }
}
