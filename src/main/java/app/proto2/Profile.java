/*
 * Describes a record as a protobuf nano message with fourteen fields: an int64 id, five strings,
 * four int64 values, repeated TextPair and AppDetail messages, and two flags. mergeFrom dispatches
 * on each tag, and both repeated fields grow by bulk runs of consecutive entries and append to
 * what is already held. writeTo and computeSerializedSize must use identical conditions, since the
 * size becomes the length prefix when a Profile is nested, for example inside ProfileList. The
 * static cachedEmpty is created by ProfileList's constructor and shared by its instances.
 */
package app.proto2;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class Profile extends ProtoMessage {
    /**
     * Zero-length array shared by ProfileList; set lazily under InternalNano.LAZY_INIT_LOCK.
     */
    public static volatile Profile[] cachedEmpty;

    public static final Parcelable.Creator<Profile> CREATOR = new ProtoCreator<>(Profile.class);

    public long id = 0L;

    public String name = "";

    public String title = "";

    public String url = "";

    public String path = "";

    public String description = "";

    public long createdAt = 0L;

    public long updatedAt = 0L;

    public long lastSeen = 0L;

    public long expiresAt = 0L;

    /**
     * Both repeated fields start as shared zero-length arrays, so a new Profile allocates no array
     * for them.
     */
    public TextPair[] tags = TextPair.emptyArray();

    public AppDetail[] links = AppDetail.emptyArray();

    public boolean pinned = false;

    public boolean archived = false;

    public Profile() {
        // -1 means the serialized size has not been computed yet.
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

            // Tag 8 is field 1 as a varint, and tags 18 to 50 are fields 2 to 6 as
            // length-delimited strings.
            if (tag == 8) {
                id = in.readInt64();
                continue;
            }
            if (tag == 18) {
                name = in.readString();
                continue;
            }
            if (tag == 26) {
                title = in.readString();
                continue;
            }
            if (tag == 34) {
                url = in.readString();
                continue;
            }
            if (tag == 42) {
                path = in.readString();
                continue;
            }
            if (tag == 50) {
                description = in.readString();
                continue;
            }
            // Tags 56, 64, 72 and 80 are fields 7 to 10, all varints.
            if (tag == 56) {
                createdAt = in.readInt64();
                continue;
            }
            if (tag == 64) {
                updatedAt = in.readInt64();
                continue;
            }
            if (tag == 72) {
                lastSeen = in.readInt64();
                continue;
            }
            if (tag == 80) {
                expiresAt = in.readInt64();
                continue;
            }
            // Tag 90 is field 11, length-delimited, with one embedded TextPair per entry.
            if (tag == 90) {
                // grow the array by the run of consecutive entries with this tag
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(in, 90);
                int i;
                TextPair[] newArray;
                if (tags == null) {
                    i = 0;
                } else {
                    i = tags.length;
                }
                newArray = new TextPair[arrayLength + i];
                if (i != 0) {
                    System.arraycopy(tags, 0, newArray, 0, i);
                }
                while (i < newArray.length - 1) {
                    newArray[i] = new TextPair();
                    in.readMessage(newArray[i]);
                    // Consumes a tag known to be 90, because the run count guaranteed another
                    // entry follows.
                    in.readTag();
                    i++;
                }
                // The tag after the last element is left in place for the outer loop to read.
                newArray[i] = new TextPair();
                in.readMessage(newArray[i]);
                tags = newArray;
                continue;
            }
            // Tag 98 is field 12, length-delimited, grown the same way as the tags array: existing
            // links are copied and new ones appended.
            if (tag == 98) {
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(in, 98);
                int i;
                AppDetail[] newArray;
                if (links == null) {
                    i = 0;
                } else {
                    i = links.length;
                }
                newArray = new AppDetail[arrayLength + i];
                if (i != 0) {
                    System.arraycopy(links, 0, newArray, 0, i);
                }
                while (i < newArray.length - 1) {
                    newArray[i] = new AppDetail();
                    in.readMessage(newArray[i]);
                    // Consumes the next tag, known from the run count to be 98.
                    in.readTag();
                    i++;
                }
                // This final read leaves the following tag for the outer readTag.
                newArray[i] = new AppDetail();
                in.readMessage(newArray[i]);
                links = newArray;
                continue;
            }
            // Tags 104 and 112 are fields 13 and 14, booleans encoded as varints.
            if (tag == 104) {
                pinned = in.readBool();
                continue;
            }
            if (tag == 112) {
                archived = in.readBool();
                continue;
            }
            // Unknown fields are skipped and dropped; a false return ends parsing.
            if (!in.skipField(tag)) {
                break;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano out) throws IOException {
        // Fields 1 to 10 are written even at their defaults, so an otherwise empty Profile still
        // encodes as 20 bytes: 2 for each of its ten single-value fields.
        out.writeInt64(1, id);
        out.writeString(2, name);
        out.writeString(3, title);
        out.writeString(4, url);
        out.writeString(5, path);
        out.writeString(6, description);
        out.writeInt64(7, createdAt);
        out.writeInt64(8, updatedAt);
        out.writeInt64(9, lastSeen);
        out.writeInt64(10, expiresAt);
        if (tags != null && tags.length > 0) {
            for (int i = 0; i < tags.length; i++) {
                TextPair element = tags[i];
                // Null slots are skipped in both repeated fields, here and in
                // computeSerializedSize, so the two stay consistent.
                if (element != null) {
                    out.writeMessage(11, element);
                }
            }
        }
        if (links != null && links.length > 0) {
            for (int i = 0; i < links.length; i++) {
                AppDetail element = links[i];
                if (element != null) {
                    out.writeMessage(12, element);
                }
            }
        }
        // The two flags are written only when true, matching the tests in computeSerializedSize.
        if (pinned) {
            out.writeBool(13, pinned);
        }
        if (archived) {
            out.writeBool(14, archived);
        }
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        size += CodedOutputByteBufferNano.computeInt64Size(1, id);
        size += CodedOutputByteBufferNano.computeStringSize(2, name);
        size += CodedOutputByteBufferNano.computeStringSize(3, title);
        size += CodedOutputByteBufferNano.computeStringSize(4, url);
        size += CodedOutputByteBufferNano.computeStringSize(5, path);
        size += CodedOutputByteBufferNano.computeStringSize(6, description);
        size += CodedOutputByteBufferNano.computeInt64Size(7, createdAt);
        size += CodedOutputByteBufferNano.computeInt64Size(8, updatedAt);
        size += CodedOutputByteBufferNano.computeInt64Size(9, lastSeen);
        size += CodedOutputByteBufferNano.computeInt64Size(10, expiresAt);
        if (tags != null && tags.length > 0) {
            for (int i = 0; i < tags.length; i++) {
                TextPair element = tags[i];
                if (element != null) {
                    // Each entry counts one tag byte, a varint length and the element's own
                    // serialized size.
                    size += CodedOutputByteBufferNano.computeMessageSize(11, element);
                }
            }
        }
        if (links != null && links.length > 0) {
            for (int i = 0; i < links.length; i++) {
                AppDetail element = links[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(12, element);
                }
            }
        }
        if (pinned) {
            size += CodedOutputByteBufferNano.computeBoolSize(13, pinned);
        }
        if (archived) {
            size += CodedOutputByteBufferNano.computeBoolSize(14, archived);
        }
        return size;
    }
}
