package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Same layout as ItemList2 for fields 1 to 6, but field 7 holds url here instead of a list of
 * items. This class has no field 8 or 9.
 */
public final class Profile extends f5.a_2 {

    public static final Parcelable.Creator<Profile> CREATOR = new f5.b_2<>(Profile.class);

    public Header header = null;
    public ItemDetails footer = null;
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String label = "";
    public String url = "";

    public Profile() {
        m = -1;
    }

    @Override
    public final e5.c_2 c(e5.a_2 input) {
        while (true) {
            // Tag 0 ends the message. Unknown tags are handed to input.s, and reading ends if it
            // returns false.
            int k = input.p();
            switch (k) {
                case 0:
                    return this;
                default:
                    if (!input.s(k))
                        return this;
                    break;
                case 10:
                    // A repeated tag merges into the existing header instead of replacing it.
                    // Footer works the same way.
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
                    title = input.o();
                    break;
                case 34:
                    subtitle = input.o();
                    break;
                case 42:
                    description = input.o();
                    break;
                case 50:
                    label = input.o();
                    break;
                case 58:
                    url = input.o();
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

        // These three strings are always written, even when empty. Label and url are written only
        // when not empty, so each check here has to match the one in o().
        k += CodedOutputByteBufferNano.j(3, title);
        k += CodedOutputByteBufferNano.j(4, subtitle);
        k += CodedOutputByteBufferNano.j(5, description);
        if (!label.equals(""))
            k += CodedOutputByteBufferNano.j(6, label);

        if (!url.equals(""))
            k += CodedOutputByteBufferNano.j(7, url);

        return k;
    }

    @Override
    public final void o(CodedOutputByteBufferNano output)
            throws CodedOutputByteBufferNano.OutOfSpaceException {

        if (header != null)
            output.u(1, header);

        if (footer != null)
            output.u(2, footer);

        output.y(3, title);
        output.y(4, subtitle);
        output.y(5, description);
        if (!label.equals(""))
            output.y(6, label);

        if (!url.equals(""))
            output.y(7, url);
    }
}
