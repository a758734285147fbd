/*
 * Holds a repeated Label field as a protobuf nano message, parcelable through CREATOR. The
 * constructor points labels at the zero-length array shared through Label.cachedArray, and
 * mergeFrom replaces that array with a grown copy as entries arrive. computeSerializedSize and
 * writeTo both skip null entries, so their totals agree.
 */
package app.proto2;

import android.os.Parcelable;

import parcel.ProtoCreator;
import parcel.ProtoMessage;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;


public final class LabelList extends ProtoMessage {
    public static final Parcelable.Creator<LabelList> CREATOR = new ProtoCreator<>(LabelList.class);

    public Label[] labels;

    public LabelList() {
        // Lazily creates the shared empty Label array under the nano lock, rechecking inside the
        // lock so that a single array is published.
        if (Label.cachedArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (Label.cachedArray == null) {
                    Label.cachedArray = new Label[0];
                }
            }
        }
        // Sharing is harmless because mergeFrom never writes into the existing array; it always
        // builds a new one.
        labels = Label.cachedArray;
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        // A null labels is tolerated and counts as empty.
        if (labels != null && labels.length > 0) {
            for (int i = 0; i < labels.length; ++i) {
                Label element = labels[i];
                if (element != null)
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
            }
        }
        return size;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (labels != null && labels.length > 0) {
            for (int i = 0; i < labels.length; ++i) {
                Label element = labels[i];
                if (element != null)
                    output.writeMessage(1, element);
            }
        }
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag != 10) {
                if (!input.skipField(tag)) {
                    return this;
                }
            } else {
                // Append all consecutive repeated entries to the existing array
                int count = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                // getRepeatedFieldArrayLength counts the run of consecutive tag-10 entries,
                // starting with the one just read. index starts at the current length, so earlier
                // entries are kept. Example: 2 existing labels and 3 incoming give count 3, index
                // 2 and length 5.
                int index;
                if (labels == null) {
                    index = 0;
                } else {
                    index = labels.length;
                }
                int length = index + count;
                Label[] temp = new Label[length];
                if (index != 0) {
                    System.arraycopy(labels, 0, temp, 0, index);
                }
                // All but the last entry are read here, each followed by readTag to consume the
                // next entry's tag 10; in the example this fills slots 2 and 3.
                while (index < length - 1) {
                    temp[index] = new Label();
                    input.readMessage(temp[index]);
                    input.readTag();
                    ++index;
                }
                // The last entry (slot 4 in the example) is read without readTag, since the outer
                // loop reads the tag that follows the run.
                temp[index] = new Label();
                input.readMessage(temp[index]);
                labels = temp;
            }
        }
    }
}
