package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Only a header and a footer, both optional. With both null, the encoded size is 0.
 */
public final class Envelope2 extends f5.a_2 {

    public static final Parcelable.Creator<Envelope2> CREATOR = new f5.b_2<>(Envelope2.class);

    public Header header = null;
    public ItemDetails footer = null;

    public Envelope2() {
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
                    // A header or footer that appears more than once is merged into the existing
                    // object.
                    if (header == null)
                        header = new Header();

                    input.i(header);
                    break;
                case 18:
                    if (footer == null)
                        footer = new ItemDetails();

                    input.i(footer);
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

        return k;
    }

    @Override
    public final void o(CodedOutputByteBufferNano output)
            throws CodedOutputByteBufferNano.OutOfSpaceException {

        if (header != null)
            output.u(1, header);

        if (footer != null)
            output.u(2, footer);

    }
}
