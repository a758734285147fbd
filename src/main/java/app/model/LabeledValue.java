/*
 * Nano-protobuf message holding a label, a value and an int weight, all three always encoded, with
 * a CREATOR for Android parcels and a lazily created shared empty array. computeSerializedSize and
 * writeTo cover the fields in the same order, and mergeFrom reads them back by tag.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class LabeledValue extends ProtoMessage {
    public static final Parcelable.Creator<LabeledValue> CREATOR = new ProtoCreator<>(LabeledValue.class);

    public String label;
    public String value;
    public int weight;

    public LabeledValue() {
        this.label = "";
        this.value = "";
        this.weight = 0;
        // -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }


    @Override
    public final int computeSerializedSize() {
        int j = CodedOutputByteBufferNano.computeStringSize(1, this.label) + 0;
        int j2 = CodedOutputByteBufferNano.computeStringSize(2, this.value) + j;
        // With empty strings and weight 0 the total is 6 bytes: 2 per string (tag and zero length)
        // plus 2 for the weight.
        return CodedOutputByteBufferNano.computeInt32Size(3, this.weight) + j2;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano protoInput) throws IOException {
        while (true) {
            int p = protoInput.readTag();
            if (p == 0) {
                return this;
            }
            // Tags 10 and 18 are fields 1 and 2 length-delimited, and 24 is field 3 as a varint. A
            // repeated tag overwrites the earlier value.
            if (p != 10) {
                if (p != 18) {
                    if (p != 24) {
                        if (!protoInput.skipField(p)) {
                            return this;
                        }
                    } else {
                        this.weight = protoInput.readInt32();
                    }
                } else {
                    this.value = protoInput.readString();
                }
            } else {
                this.label = protoInput.readString();
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        codedOutputByteBufferNano.writeString(1, this.label);
        codedOutputByteBufferNano.writeString(2, this.value);
        codedOutputByteBufferNano.writeInt32(3, this.weight);
    }

    /**
     * volatile makes the array assigned under the lock visible to threads that read the field
     * without locking.
     */
    public static volatile LabeledValue[] emptyArrayCache;

    /**
     * Double-checked lazy initialization: the second null test under LAZY_INIT_LOCK stops two
     * threads from each assigning an array. A zero-length array holds nothing, so one instance can
     * serve every caller.
     */
    public static LabeledValue[] emptyArray() {
        if (emptyArrayCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyArrayCache == null) {
                    emptyArrayCache = new LabeledValue[0];
                }
            }
        }
        return emptyArrayCache;
    }

}
