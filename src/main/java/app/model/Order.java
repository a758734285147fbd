package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Tag 32 is field 4 as a varint. Status is always written, even when it is 0.
 */
public final class Order extends f5.a_2 {

    public static final Parcelable.Creator<Order> CREATOR = new f5.b_2<>(Order.class);

    public Header header = null;
    public ItemDetails footer = null;
    public Payment payment = null;
    public int status = 0;

    public Order() {
        m = -1;
    }

    @Override
    public final e5.c_2 c(e5.a_2 input) {
        while (true) {
            int k = input.p();
            switch (k) {
                case 0:
                    return this;
                default:
                    if (!input.s(k))
                        return this;
                    break;
                case 10:
                    if (header == null)
                        header = new Header();

                    input.i(header);
                    break;
                case 18:
                    if (footer == null)
                        footer = new ItemDetails();

                    input.i(footer);
                    break;
                case 26:
                    // A repeated tag 26 merges into the payment already here.
                    if (payment == null)
                        payment = new Payment();

                    input.i(payment);
                    break;
                case 32:
                    status = input.n();
                    break;
            }
        }
    }

    @Override
    public final int a() {
        int k = 0;
        if (header != null)
            k += CodedOutputByteBufferNano.h(1, header);

        if (footer != null)
            k += CodedOutputByteBufferNano.h(2, footer);

        if (payment != null)
            k += CodedOutputByteBufferNano.h(3, payment);

        // Status counts toward the size even when it is 0, matching the write in o().
        k += CodedOutputByteBufferNano.e(4, status);
        return k;
    }

    @Override
    public final void o(CodedOutputByteBufferNano output)
            throws CodedOutputByteBufferNano.OutOfSpaceException {

        if (header != null)
            output.u(1, header);

        if (footer != null)
            output.u(2, footer);

        if (payment != null)
            output.u(3, payment);

        output.s(4, status);
    }
}
