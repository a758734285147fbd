/*
 * Pairs a repeated AppDetail list with an enabled flag as a protobuf nano message, parcelable
 * through CREATOR. details starts as AppDetail's shared empty array, and mergeFrom grows it by
 * copying rather than writing into it. computeSerializedSize and writeTo both skip null details
 * entries, so the two stay in step.
 */
package app.proto2;

import android.os.Parcelable;

import parcel.ProtoCreator;
import parcel.ProtoMessage;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;


public final class Settings2 extends ProtoMessage {

    public static final Parcelable.Creator<Settings2> CREATOR = new ProtoCreator<>(Settings2.class);

    /**
     * Every fresh instance refers to the same zero-length array from AppDetail.emptyArray.
     */
    public AppDetail[] details = AppDetail.emptyArray();
    public boolean enabled = false;

    public Settings2() {
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        if (this.details != null && this.details.length > 0) {
            for (int i = 0; i < this.details.length; ++i) {
                AppDetail element = this.details[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        // enabled is counted even when false, unlike AppDetail.installed; it costs two bytes
        // either way (a tag byte plus a one-byte bool).
        size += CodedOutputByteBufferNano.computeBoolSize(2, this.enabled);
        return size;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.details != null && this.details.length > 0) {
            for (int i = 0; i < this.details.length; ++i) {
                AppDetail element = this.details[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        // Must stay unconditional to match computeSerializedSize.
        output.writeBool(2, this.enabled);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tag 10 is field 1 (an AppDetail message, length-delimited); tag 16 is field 2 varint
            // (enabled).
            if (tag != 10) {
                if (tag != 16) {
                    if (!input.skipField(tag)) {
                        return this;
                    }
                } else {
                    this.enabled = input.readBool();
                }
            } else {
                // Append all consecutive repeated entries to the existing array
                int count = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                // Counts the run of consecutive tag-10 entries, including the current one, and
                // appends them after any existing details. Example: empty details and 2 incoming
                // give count 2, index 0 and length 2, with no arraycopy.
                int index;
                if (this.details == null) {
                    index = 0;
                } else {
                    index = this.details.length;
                }
                int length = index + count;
                AppDetail[] temp = new AppDetail[length];
                if (index != 0) {
                    System.arraycopy(this.details, 0, temp, 0, index);
                }
                // Reads every entry but the last, each followed by readTag to step over the next
                // tag 10; with length 2 this reads slot 0 only.
                while (index < length - 1) {
                    temp[index] = new AppDetail();
                    input.readMessage(temp[index]);
                    input.readTag();
                    ++index;
                }
                // The final entry (slot 1 in the example) gets no readTag, leaving the next tag
                // for the outer loop.
                temp[index] = new AppDetail();
                input.readMessage(temp[index]);
                this.details = temp;
            }
        }
    }
}
