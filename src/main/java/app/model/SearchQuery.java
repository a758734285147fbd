package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with five fields. Count and key are always written, while label, hint and contact are
 * written only when set.
 */
public final class SearchQuery extends f5.a_2 {

    public static final Parcelable.Creator<SearchQuery> CREATOR = new f5.b_2<>(SearchQuery.class);

    public int count = 0;
    public String key = "";
    public String label = "";
    public String hint = "";
    /**
     * Null means field 5 is left out. When field 5 is read, it merges into the object already
     * here.
     */
    public Contact contact = null;

    public SearchQuery() {
        m = -1;
    }

    @Override
    public final e5.c_2 c(e5.a_2 input) {
        while (true) {
            // Reading stops at tag 0, or when input.s returns false for an unknown tag.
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
                    key = input.o();
                    break;
                case 26:
                    label = input.o();
                    break;
                case 34:
                    hint = input.o();
                    break;
                case 42:
                    if (contact == null)
                        contact = new Contact();

                    input.i(contact);
                    break;
            }
        }
    }

    @Override
    public final int a() {
        int k = 0;
        // Count is added even when it is 0, so the size matches o(), which always writes field 1.
        k += CodedOutputByteBufferNano.e(1, count);
        k += CodedOutputByteBufferNano.j(2, key);
        if (!label.equals(""))
            k += CodedOutputByteBufferNano.j(3, label);

        if (!hint.equals(""))
            k += CodedOutputByteBufferNano.j(4, hint);

        if (contact != null)
            k += CodedOutputByteBufferNano.h(5, contact);

        return k;
    }

    @Override
    public final void o(CodedOutputByteBufferNano output)
            throws CodedOutputByteBufferNano.OutOfSpaceException {

        output.s(1, count);
        output.y(2, key);
        if (!label.equals(""))
            output.y(3, label);

        if (!hint.equals(""))
            output.y(4, hint);

        if (contact != null)
            output.u(5, contact);
    }
}
