package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Each string is written only when not empty, so a Contact with all fields empty encodes to zero
 * bytes.
 */
public final class Contact extends f5.a_2 {

    public static final Parcelable.Creator<Contact> CREATOR = new f5.b_2<>(Contact.class);

    public String name = "";
    public String email = "";
    public String phone = "";

    public Contact() {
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
                    // An unknown tag goes to input.s, and a false result stops reading.
                    if (!input.s(k))
                        return this;
                    break;
                case 10:
                    name = input.o();
                    break;
                case 18:
                    email = input.o();
                    break;
                case 26:
                    phone = input.o();
                    break;
            }
        }
    }

    @Override
    public final int a() {
        int k = 0;
        // These checks must match the ones in o(), or the size reported here will not match the
        // bytes written.
        if (!name.equals(""))
            k += CodedOutputByteBufferNano.j(1, name);

        if (!email.equals(""))
            k += CodedOutputByteBufferNano.j(2, email);

        if (!phone.equals(""))
            k += CodedOutputByteBufferNano.j(3, phone);

        return k;
    }

    @Override
    public final void o(CodedOutputByteBufferNano output) {
        if (!name.equals(""))
            output.y(1, name);

        if (!email.equals(""))
            output.y(2, email);

        if (!phone.equals(""))
            output.y(3, phone);

    }
}
