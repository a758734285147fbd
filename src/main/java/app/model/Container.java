package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import parcel.ProtoCreator;
import parcel.ProtoMessage;
import proto.BaseMessage;
import proto.ProtoInput;

/**
 * Holds a kind, an optional AccountEntry, and a count that is written only when non-zero.
 */
public final class Container extends ProtoMessage {
    public static final Parcelable.Creator<Container> CREATOR = new ProtoCreator<>(Container.class);

    public int kind;
    public AccountEntry payload;

    public int count;

    public Container() {
        this.kind = 0;
        this.payload = null;
        this.count = 0;
        this.cachedSize = -1;
    }

    @Override
    public final int computeSize() {
        // kind is always counted, even at 0, matching the unconditional write in writeTo.
        int e = CodedOutputByteBufferNano.e(1, this.kind) + 0;
        AccountEntry accountEntry = this.payload;
        if (accountEntry != null) {
            e += CodedOutputByteBufferNano.h(2, accountEntry);
        }
        int i = this.count;
        return i != 0 ? e + CodedOutputByteBufferNano.e(3, i) : e;
    }

    @Override
    public final BaseMessage mergeFrom(ProtoInput protoInput) {
        while (true) {
            int p = protoInput.readTag();
            if (p == 0) {
                return this;
            }
            if (p != 8) {
                if (p != 18) {
                    if (p != 24) {
                        if (!protoInput.skipField(p)) {
                            return this;
                        }
                    } else {
                        this.count = protoInput.readInt();
                    }
                } else {
                    // A repeated field-2 entry merges into the same AccountEntry instead of
                    // overwriting it.
                    if (this.payload == null) {
                        this.payload = new AccountEntry();
                    }
                    protoInput.readMessage(this.payload);
                }
            } else {
                this.kind = protoInput.readInt();
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws CodedOutputByteBufferNano.OutOfSpaceException {
        codedOutputByteBufferNano.s(1, this.kind);
        AccountEntry accountEntry = this.payload;
        if (accountEntry != null) {
            codedOutputByteBufferNano.u(2, accountEntry);
        }
        int i = this.count;
        if (i != 0) {
            codedOutputByteBufferNano.s(3, i);
        }
    }

}
