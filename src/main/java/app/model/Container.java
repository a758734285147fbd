/*
 * Nano-protobuf message pairing an int kind with an optional nested Account2 and an int count,
 * with a CREATOR for Android parcels. computeSerializedSize and writeTo cover the three fields in
 * the same order and under the same null and zero checks, and mergeFrom reads them back by tag
 * until the input ends.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

/**
 * Holds a kind, an optional Account2, and a count that is written only when non-zero.
 */
public final class Container extends ProtoMessage {
    public static final Parcelable.Creator<Container> CREATOR = new ProtoCreator<>(Container.class);

    public int kind;
    public Account2 payload;

    public int count;

    public Container() {
        this.kind = 0;
        this.payload = null;
        this.count = 0;
        // -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // kind is always counted, even at 0, because writeTo always writes it. A zero kind costs 2
        // bytes.
        int e = CodedOutputByteBufferNano.computeInt32Size(1, this.kind) + 0;
        Account2 accountEntry = this.payload;
        if (accountEntry != null) {
            // computeMessageSize adds the tag, a length varint and the payload's own computed
            // size. A null payload adds nothing.
            e += CodedOutputByteBufferNano.computeMessageSize(2, accountEntry);
        }
        int i = this.count;
        return i != 0 ? e + CodedOutputByteBufferNano.computeInt32Size(3, i) : e;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano protoInput) throws IOException {
        while (true) {
            int p = protoInput.readTag();
            if (p == 0) {
                return this;
            }
            // Tags 8, 18 and 24 are fields 1, 2 and 3, encoded as varint, length-delimited and
            // varint.
            if (p != 8) {
                if (p != 18) {
                    if (p != 24) {
                        // Unknown tags are skipped. A false result stops parsing and returns what
                        // was read.
                        if (!protoInput.skipField(p)) {
                            return this;
                        }
                    } else {
                        this.count = protoInput.readInt32();
                    }
                } else {
                    // A repeated field-2 entry merges into the same Account2 instead of
                    // overwriting it.
                    if (this.payload == null) {
                        this.payload = new Account2();
                    }
                    protoInput.readMessage(this.payload);
                }
            } else {
                this.kind = protoInput.readInt32();
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        codedOutputByteBufferNano.writeInt32(1, this.kind);
        Account2 accountEntry = this.payload;
        if (accountEntry != null) {
            // writeMessage prefixes the nested bytes with their length, so the payload's size must
            // agree with what its writeTo emits.
            codedOutputByteBufferNano.writeMessage(2, accountEntry);
        }
        int i = this.count;
        if (i != 0) {
            codedOutputByteBufferNano.writeInt32(3, i);
        }
    }

}
