/*
 * Wraps a repeated list of Item messages (field 1) and a boolean flag (field 2) as a protobuf nano
 * message. The constructor lazily creates the zero-length Item array stored in Item.cachedEmpty
 * and starts every list with that shared instance. mergeFrom grows the array by whole runs of
 * consecutive item entries, and writeTo and computeSerializedSize visit the same non-null
 * elements. An empty list still encodes as 2 bytes because the flag is always written.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class ItemList extends ProtoMessage {
    public static final Parcelable.Creator<ItemList> CREATOR = new ProtoCreator<>(ItemList.class);

    public Item[] items;

    public boolean flag;

    public ItemList() {
        // Double-checked locking: the volatile read skips the lock once the array exists, and the
        // second check inside the lock keeps two threads from each creating one.
        if (Item.cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (Item.cachedEmpty == null) {
                    Item.cachedEmpty = new Item[0];
                }
            }
        }
        // Every new ItemList shares this zero-length array; mergeFrom builds a new array instead
        // of writing into it.
        items = Item.cachedEmpty;
        flag = false;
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

            // Tag 10 is field 1, length-delimited, holding one embedded Item per entry.
            if (tag == 10) {
                // grow the array by the run of consecutive entries with this tag
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(in, 10);
                int i;
                Item[] newArray;
                if (items == null) {
                    i = 0;
                } else {
                    i = items.length;
                }
                newArray = new Item[arrayLength + i];
                // Items from an earlier merge are copied first, so new ones are appended after
                // them.
                if (i != 0) {
                    System.arraycopy(items, 0, newArray, 0, i);
                }
                while (i < newArray.length - 1) {
                    newArray[i] = new Item();
                    in.readMessage(newArray[i]);
                    // Consumes the next tag, already known to be 10 from the run count.
                    in.readTag();
                    i++;
                }
                newArray[i] = new Item();
                // The tag after the last item is left for the outer readTag so that other fields
                // are still parsed.
                in.readMessage(newArray[i]);
                items = newArray;
                continue;
            }
            // Tag 16 is field 2 as a varint.
            if (tag == 16) {
                flag = in.readBool();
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
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                Item element = items[i];
                // Null slots are skipped, matching computeSerializedSize.
                if (element != null) {
                    out.writeMessage(1, element);
                }
            }
        }
        // Written even when false, adding 2 bytes that computeSerializedSize also counts.
        out.writeBool(2, flag);
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                Item element = items[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        size += CodedOutputByteBufferNano.computeBoolSize(2, flag);
        return size;
    }
}
