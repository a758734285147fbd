package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Holds a repeated field 1 of Settings2 entries. Empty by default.
 */
public final class Batch extends f5.a_2 {

    public static final Parcelable.Creator<Batch> CREATOR = new f5.b_2<>(Batch.class);

    public Settings2[] entries;

    public Batch() {
        // Lazily create the shared empty array, double-checked under the lock
        if (Settings2.cachedEmptyArray == null) {
            // e5.b_2.b is the lock around creating the shared empty array. Every Batch starts out
            // pointing at that same zero-length array.
            synchronized (e5.b_2.b) {
                if (Settings2.cachedEmptyArray == null) {
                    Settings2.cachedEmptyArray = new Settings2[0];
                }
            }
        }
        entries = Settings2.cachedEmptyArray;
        m = -1;
    }

    @Override
    public final e5.c_2 c(e5.a_2 input) {

        while (true) {
            int tag = input.p();
            switch (tag) {
                case 0:
                    return this;
                default:
                    if (!input.s(tag))
                        return this;
                    break;
                case 10: {
                    // Counts the tag-10 entries that follow in a row and adds them after the
                    // existing entries. With 1 existing entry and 2 new ones, the array holds 3.
                    int arrayLength = c2.b_2.l(input, 10);
                    Settings2[] newEntries = new Settings2[arrayLength + (entries == null ? 0 : entries.length)];
                    int length = entries == null ? 0 : entries.length;
                    if (length != 0) {
                        System.arraycopy(entries, 0, newEntries, 0, length);
                    }

                    int i = length;
                    // Each entry but the last reads and drops the next tag 10. The last entry
                    // leaves the following tag for the outer loop.
                    for (; i < newEntries.length - 1; i++) {
                        newEntries[i] = new Settings2();
                        input.i(newEntries[i]);
                        input.p();
                    }

                    newEntries[i] = new Settings2();
                    input.i(newEntries[i]);
                    entries = newEntries;
                } break;
            }
        }
    }


    @Override
    public final int a() {
        int k = 0;
        // Null entries are skipped, both here and in o, so the size and the bytes written agree.
        if (entries != null && entries.length > 0)
            for (int index = 0; index < entries.length; index++) {
                Settings2 entry = entries[index];
                if (entry != null)
                    k += CodedOutputByteBufferNano.h(1, entry);

            }

        return k;
    }

    @Override
    public final void o(CodedOutputByteBufferNano output)
            throws CodedOutputByteBufferNano.OutOfSpaceException {

        if (entries != null && entries.length > 0)
            for (int index = 0; index < entries.length; index++) {
                Settings2 entry = entries[index];
                if (entry != null)
                    output.u(1, entry);

            }

    }
}
