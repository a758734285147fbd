/*
 * Wraps a repeated list of Profile messages (field 1) and a boolean flag (field 2) as a protobuf
 * nano message. The constructor lazily creates the zero-length array kept in Profile.cachedEmpty
 * and starts every list with that shared instance. mergeFrom appends whole runs of consecutive
 * profile entries to a newly built array, and writeTo and computeSerializedSize skip the same null
 * elements. The flag is always written, so an empty list encodes as 2 bytes.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class ProfileList extends ProtoMessage {
    /**
     * Android finds the Parcelable creator by this public static name.
     */
    public static final Parcelable.Creator<ProfileList> CREATOR = new ProtoCreator<>(ProfileList.class);

    public Profile[] profiles;

    public boolean flag;

    public ProfileList() {
        // Double-checked locking on the volatile field: once the array exists no lock is taken,
        // and the second check stops two racing threads from each replacing it.
        if (Profile.cachedEmpty == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (Profile.cachedEmpty == null) {
                    Profile.cachedEmpty = new Profile[0];
                }
            }
        }
        // All new ProfileList instances share this zero-length array until a merge replaces it
        // with a new one.
        profiles = Profile.cachedEmpty;
        flag = false;
        cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        while (true) {
            int tag = in.readTag();
            // tag 0 marks the end of the input
            if (tag == 0) {
                break;
            }

            // Tag 10 is field 1, length-delimited, holding one embedded Profile per entry.
            if (tag == 10) {
                // grow the array by the run of consecutive entries with this tag
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(in, 10);
                int i;
                Profile[] newArray;
                if (profiles == null) {
                    i = 0;
                } else {
                    i = profiles.length;
                }
                newArray = new Profile[arrayLength + i];
                // Profiles from an earlier merge are copied first, so repeated merges accumulate.
                if (i != 0) {
                    System.arraycopy(profiles, 0, newArray, 0, i);
                }
                while (i < newArray.length - 1) {
                    newArray[i] = new Profile();
                    in.readMessage(newArray[i]);
                    // The run count guarantees that this consumed tag is another 10.
                    in.readTag();
                    i++;
                }
                // The last profile is read without consuming the next tag, which the outer loop
                // then reads and dispatches.
                newArray[i] = new Profile();
                in.readMessage(newArray[i]);
                profiles = newArray;
                continue;
            }
            // Tag 16 is field 2 as a varint.
            if (tag == 16) {
                flag = in.readBool();
                continue;
            }
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        if (profiles != null && profiles.length > 0) {
            for (int i = 0; i < profiles.length; i++) {
                Profile element = profiles[i];
                // Null slots are skipped here and in computeSerializedSize alike.
                if (element != null) {
                    out.writeMessage(1, element);
                }
            }
        }
        // Written even when false, adding 2 bytes that computeSerializedSize also counts.
        out.writeBool(2, flag);
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        if (profiles != null && profiles.length > 0) {
            for (int i = 0; i < profiles.length; i++) {
                Profile element = profiles[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        size += CodedOutputByteBufferNano.computeBoolSize(2, flag);
        return size;
    }
}
