/*
 * Carries three optional submessages, Header, ItemDetails and Payment, as fields 1 to 3, plus an
 * int status as field 4, in protobuf form. mergeFrom decodes tags into these fields and merges
 * repeated submessage fields into the existing object. computeSerializedSize and writeTo encode
 * the fields in field order under identical null checks.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Order extends parcel.ProtoMessage {

    public static final Parcelable.Creator<Order> CREATOR = new parcel.ProtoCreator<>(Order.class);

    public Header header = null;
    public ItemDetails footer = null;
    public Payment payment = null;
    /**
     * Zero is the default, and decoding changes it only when tag 32 appears. A negative status is
     * sign-extended to a 10-byte varint, so field 4 then takes 11 bytes.
     */
    public int status = 0;

    public Order() {
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int k = input.readTag();
            switch (k) {
                case 0:
                    return this;
                default:
                    if (!input.skipField(k))
                        return this;
                    break;
                case 10:
                    if (header == null)
                        header = new Header();

                    input.readMessage(header);
                    break;
                case 18:
                    if (footer == null)
                        footer = new ItemDetails();

                    input.readMessage(footer);
                    break;
                case 26:
                    // Created on first sight, so a payment field that appears twice is merged into
                    // one Payment object.
                    if (payment == null)
                        payment = new Payment();

                    input.readMessage(payment);
                    break;
                // 32 = 4 × 8 + 0, which is field 4 with the varint wire type that readInt32
                // decodes.
                case 32:
                    status = input.readInt32();
                    break;
            }
        }
    }

    @Override
    public final int computeSerializedSize() {
        int k = 0;
        if (header != null)
            k += CodedOutputByteBufferNano.computeMessageSize(1, header);

        if (footer != null)
            k += CodedOutputByteBufferNano.computeMessageSize(2, footer);

        if (payment != null)
            k += CodedOutputByteBufferNano.computeMessageSize(3, payment);

        // Status counts toward the size even when it is 0, matching the write in writeTo().
        k += CodedOutputByteBufferNano.computeInt32Size(4, status);
        return k;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {

        if (header != null)
            output.writeMessage(1, header);

        if (footer != null)
            output.writeMessage(2, footer);

        if (payment != null)
            output.writeMessage(3, payment);

        // Written last, after the optional submessages, keeping the ascending field order used in
        // computeSerializedSize.
        output.writeInt32(4, status);
    }
}
