/*
 * Stores a list of ConnectionSettings messages as repeated protobuf field 1 and converts that list
 * to and from the wire format. mergeFrom appends each decoded field-1 message to entries.
 * computeSerializedSize and writeTo walk the same array in the same order and pass over null slots
 * in the same way. CREATOR builds instances through parcel.ProtoCreator for this class.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Holds a repeated field 1 of ConnectionSettings entries. Empty by default.
 */
public final class Batch extends parcel.ProtoMessage {

    public static final Parcelable.Creator<Batch> CREATOR = new parcel.ProtoCreator<>(Batch.class);

    /**
     * mergeFrom appends to this array rather than replacing it, so merging two inputs keeps the
     * entries of both. It may hold null slots, which the size and write methods pass over.
     */
    public ConnectionSettings[] entries;

    public Batch() {
        // Lazily create the shared empty array, double-checked under the lock
        if (ConnectionSettings.emptyArrayCache == null) {
            // InternalNano.LAZY_INIT_LOCK is the lock around creating the shared empty array. Every Batch starts out
            // pointing at that same zero-length array.
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                // This second check, made inside the lock, stops a thread that waited on the lock
                // from replacing an array another thread has already set.
                if (ConnectionSettings.emptyArrayCache == null) {
                    ConnectionSettings.emptyArrayCache = new ConnectionSettings[0];
                }
            }
        }
        entries = ConnectionSettings.emptyArrayCache;
        // -1 marks the encoded size as not yet computed.
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {

        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    if (!input.skipField(tag))
                        return this;
                    break;
                // Tag 10 is field 1 with wire type 2 (length-delimited), since 1 × 8 + 2 = 10.
                case 10: {
                    // Counts the run of consecutive tag-10 fields starting here, so the array is
                    // sized once for the whole run. For example, 3 existing entries and a run of 2
                    // give a 5-slot array, with the old entries copied to the front.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    ConnectionSettings[] newEntries = new ConnectionSettings[arrayLength + (entries == null ? 0 : entries.length)];
                    int length = entries == null ? 0 : entries.length;
                    if (length != 0) {
                        System.arraycopy(entries, 0, newEntries, 0, length);
                    }

                    int i = length;
                    // Each message except the last is followed by a readTag that consumes the next
                    // tag 10 of the run. The last one is read after the loop without that call, so
                    // the outer loop's readTag sees the first tag after the run.
                    for (; i < newEntries.length - 1; i++) {
                        newEntries[i] = new ConnectionSettings();
                        input.readMessage(newEntries[i]);
                        input.readTag();
                    }

                    newEntries[i] = new ConnectionSettings();
                    input.readMessage(newEntries[i]);
                    entries = newEntries;
                } break;
            }
        }
    }


    @Override
    public final int computeSerializedSize() {
        int k = 0;
        // Null entries are skipped, both here and in writeTo, so the size and the bytes written agree.
        if (entries != null && entries.length > 0)
            for (int index = 0; index < entries.length; index++) {
                ConnectionSettings entry = entries[index];
                if (entry != null)
                    k += CodedOutputByteBufferNano.computeMessageSize(1, entry);

            }

        return k;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {

        if (entries != null && entries.length > 0)
            for (int index = 0; index < entries.length; index++) {
                ConnectionSettings entry = entries[index];
                if (entry != null)
                    output.writeMessage(1, entry);

            }

    }
}
