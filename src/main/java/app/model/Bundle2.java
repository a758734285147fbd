/*
 * Groups an optional Header, an optional ItemDetails, a repeated list of LabeledValue and a
 * boolean into one protobuf-nano message. mergeFrom appends repeated entries and merges into
 * nested messages that already exist. computeSerializedSize and writeTo use matching presence
 * checks. Field numbers 1, 2, 4 and 5 are used, so a field-3 entry on input goes to the default
 * branch and is skipped.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class Bundle2 extends ProtoMessage {
    public static final Parcelable.Creator<Bundle2> CREATOR = new ProtoCreator<>(Bundle2.class);
    public Header header;
    public ItemDetails meta;
    public LabeledValue[] entries;
    public boolean flag;

    public Bundle2() {
        header = null;
        meta = null;
        entries = LabeledValue.emptyArray();
        flag = false;
        cachedSize = -1;
    }


    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int wire = input.readTag();
            // Case 0 is the end of input; this switch returns from inside the loop, so mergeFrom
            // has no exit after it.
            switch (wire) {
                case 0:
                    return this;
                case 10:
                    // A second occurrence of field 1 merges into the existing Header rather than
                    // replacing it, so the two occurrences combine.
                    if (header == null) {
                        header = new Header();
                    }
                    input.readMessage(header);
                    break;
                case 18:
                    if (meta == null) {
                        meta = new ItemDetails();
                    }
                    input.readMessage(meta);
                    break;
                case 34:
                    // Counts the consecutive tag-34 entries and rewinds. Example: with no existing
                    // entries and 2 incoming, arr has length 2, the loop reads index 0 and
                    // consumes the next tag, and index 1 is read after the loop.
                    int added = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                    LabeledValue[] old = entries;
                    int i = (old == null) ? 0 : old.length;
                    LabeledValue[] arr = new LabeledValue[added + i];
                    if (i != 0) {
                        System.arraycopy(old, 0, arr, 0, i);
                    }
                    for (; i < arr.length - 1; ++i) {
                        arr[i] = new LabeledValue();
                        input.readMessage(arr[i]);
                        input.readTag();
                    }
                    // The last element is read without a following readTag so that the outer loop
                    // reads the next field's tag itself.
                    arr[i] = new LabeledValue();
                    input.readMessage(arr[i]);
                    entries = arr;
                    break;
                case 40:
                    flag = input.readBool();
                    break;
                default:
                    // An end-group tag makes skipField return false, which ends the parse with the
                    // fields read so far.
                    if (!input.skipField(wire)) {
                        return this;
                    }
                    break;
            }
        }
    }


    @Override
    public final int computeSerializedSize() {
        int size = 0;
        if (header != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, header);
        }
        if (meta != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, meta);
        }
        // Null slots are skipped here and in writeTo alike, so the size matches the bytes written.
        if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; ++i) {
                LabeledValue entry = entries[i];
                if (entry != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(4, entry);
                }
            }
        }
        // false is the default and is left out; true costs one tag byte plus one value byte.
        if (flag) {
            size += CodedOutputByteBufferNano.computeBoolSize(5, flag);
        }
        return size;
    }


    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (header != null) {
            output.writeMessage(1, header);
        }
        if (meta != null) {
            output.writeMessage(2, meta);
        }
        if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; ++i) {
                LabeledValue entry = entries[i];
                if (entry != null) {
                    output.writeMessage(4, entry);
                }
            }
        }
        if (flag) {
            output.writeBool(5, flag);
        }
    }
}
