package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Count and name are always written. Account and config are written only when not null.
 */
public final class Session2 extends f5.a_2 {

    public static final Parcelable.Creator<Session2> CREATOR = new f5.b_2<>(Session2.class);

    public int count = 0;
    public String name = "";
    public Account2 account = null;
    public AccountInfo config = null;

    public Session2() {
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
                case 8:
                    count = input.n();
                    break;
                case 18:
                    name = input.o();
                    break;
                case 26:
                    // If the tag appears more than once, reading merges into the existing account
                    // instead of making a new one. Config works the same way.
                    if (account == null)
                        account = new Account2();

                    input.i(account);
                    break;
                case 34: {
                    if (config == null)
                        config = new AccountInfo();

                    input.i(config);
                } break;
            }
        }
    }

    @Override
    public final int a() {
        int k = 0;
        // This must match o(), which writes count and name even when they hold default values.
        k += CodedOutputByteBufferNano.e(1, count);
        k += CodedOutputByteBufferNano.j(2, name);
        if (account != null)
            k += CodedOutputByteBufferNano.h(3, account);

        if (config != null)
            k += CodedOutputByteBufferNano.h(4, config);

        return k;
    }

    @Override
    public final void o(CodedOutputByteBufferNano output)
            throws CodedOutputByteBufferNano.OutOfSpaceException {

        output.s(1, count);
        output.y(2, name);
        if (account != null)
            output.u(3, account);

        if (config != null)
            output.u(4, config);
    }
}
