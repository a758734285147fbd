package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Message with nine fields, read in c and written in o, with a() giving the encoded size. The
 * field numbers in a() and o() must match the tag cases in c(), where a case value is field number
 * times eight plus the wire type.
 */
public final class ItemList2 extends f5.a_2 {

    public static final Parcelable.Creator<ItemList2> CREATOR = new f5.b_2<>(ItemList2.class);

    public Header header = null;
    public ItemDetails footer = null;
    public String title = "";
    public String subtitle = "";
    public String description = "";
    public String label = "";
    public LabeledValue[] items = LabeledValue.emptyArray();
    public String url = "";
    public boolean enabled = false;

    public ItemList2() {
        // Starts as -1 and is never set again anywhere in this class.
        m = -1;
    }

    @Override
    public final e5.c_2 c(e5.a_2 input) {
        while (true) {
            int k = input.p();
            // Tag 0 ends the loop. Any tag with no case is passed to input.s, and reading stops as
            // soon as that call returns false.
            switch (k) {
                case 0:
                    return this;
                default:
                    if (!input.s(k))
                        return this;
                    break;
                case 10:
                    // A repeated tag 10 merges into the header already here instead of replacing
                    // it. The same holds for footer.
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
                // Tag 50 is field 6 (label) and tag 42 is field 5 (description). Their order in
                // the switch has no effect.
                case 50:
                    label = input.o();
                    break;
                case 42:
                    description = input.o();
                    break;
                case 58: {
                    // c2.b_2.l returns how many tag-58 entries follow in a row. With 2 existing
                    // items and 3 new ones, the array grows to 5 and the old items stay at the
                    // front.
                    int length = c2.b_2.l(input, 58);
                    int i = items == null ? 0 : items.length;
                    LabeledValue[] newItems = new LabeledValue[i + length];
                    if (i != 0) System.arraycopy(items, 0, newItems, 0, i);
                    // Every entry except the last reads the next tag and drops it, because that
                    // tag is known to be 58. The last entry is left for the outer loop to read.
                    for (; i < newItems.length - 1; i++) {
                        newItems[i] = new LabeledValue();
                        input.i(newItems[i]);
                        input.p();
                    }

                    newItems[i] = new LabeledValue();
                    input.i(newItems[i]);
                    items = newItems;
                } break;
                case 66:
                    url = input.o();
                    break;
                case 72:
                    enabled = input.d();
                    break;
            }
        }
    }

    @Override
    public final int a() {
        int k = 0;
        if (header != null) {
            k += CodedOutputByteBufferNano.h(1, header);
        }

        if (footer != null) {
            k += CodedOutputByteBufferNano.h(2, footer);
        }

        // Title, subtitle and description always count toward the size, even when empty. Label and
        // url only count when they are not empty.
        k += CodedOutputByteBufferNano.j(3, title);
        k += CodedOutputByteBufferNano.j(4, subtitle);
        k += CodedOutputByteBufferNano.j(5, description);
        if (!label.equals(""))
            k += CodedOutputByteBufferNano.j(6, label);

        // Null items are skipped, both here and in o, so the size and the bytes written stay in
        // agreement.
        if (items != null && items.length > 0)
            for (int i = 0; i < items.length; i++) {
                LabeledValue item = items[i];
                if (item != null)
                    k += CodedOutputByteBufferNano.h(7, item);
            }

        if (!url.equals(""))
            k += CodedOutputByteBufferNano.j(8, url);

        // Only a true value counts here. The reader treats a missing field 9 as false.
        if (enabled)
            k += CodedOutputByteBufferNano.a(9);
        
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

        if (items != null && items.length > 0)
            for (int i = 0; i < items.length; i++) {
                LabeledValue item = items[i];
                if (item != null)
                    output.u(7, item);
            }

        if (!url.equals(""))
            output.y(8, url);

        if (enabled)
            output.o(9, enabled);
    }
}
