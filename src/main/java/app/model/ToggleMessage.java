/*
 * Nano-protobuf message holding a boolean and a label, both always encoded, with a CREATOR for
 * Android parcels. computeSerializedSize and writeTo cover the same two fields, and mergeFrom
 * reads them back by tag.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class ToggleMessage extends ProtoMessage {
    public static final Parcelable.Creator<ToggleMessage> CREATOR = new ProtoCreator<>(ToggleMessage.class);

    public boolean enabled;
    public String label;

    public ToggleMessage() {
        this.enabled = false;
        this.label = "";
        this.cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // Default values still cost 4 bytes: 2 for the false bool (tag and one value byte) and 2
        // for the empty label (tag and zero length).
        return CodedOutputByteBufferNano.computeStringSize(2, this.label) + CodedOutputByteBufferNano.computeBoolSize(1, this.enabled) + 0;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano protoInput) throws IOException {
        while (true) {
            int p = protoInput.readTag();
            if (p == 0) {
                return this;
            }
            // Tag 8 is field 1 as a varint and tag 18 is field 2 length-delimited. Other tags are
            // skipped, and a false skip result ends parsing.
            if (p != 8) {
                if (p != 18) {
                    if (!protoInput.skipField(p)) {
                        return this;
                    }
                } else {
                    this.label = protoInput.readString();
                }
            } else {
                this.enabled = protoInput.readBool();
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        // Both fields are written with no guards, which is why the size sum has none either.
        codedOutputByteBufferNano.writeBool(1, this.enabled);
        codedOutputByteBufferNano.writeString(2, this.label);
    }
}
