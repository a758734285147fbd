/*
 * Holds the account's coin balance as a protobuf nano message. mergeFrom reads field 1 as an int64
 * and skips every other field, and both computeSerializedSize and writeTo emit field 1 only when
 * the balance is non-zero, so a zero balance serializes to no bytes at all.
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
 * The user's account: the coin balance, field 1, written only when non-zero.
 */
public final class Account2 extends ProtoMessage {
    public static final Parcelable.Creator<Account2> CREATOR = new ProtoCreator<>(Account2.class);

    public long coins;

    public Account2() {
        coins = 0L;
        // A cachedSize of -1 marks the serialized size as not yet computed.
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        int tag;
        while ((tag = in.readTag()) != 0) {
            // Tag 8 is field 1 with wire type 0 (varint): 1 << 3 | 0.
            if (tag == 8) {
                coins = in.readInt64();
            } else if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final int computeSerializedSize() {
        return coins != 0L ? CodedOutputByteBufferNano.computeInt64Size(1, coins) : 0;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        if (coins != 0L) {
            out.writeInt64(1, coins);
        }
    }
}
