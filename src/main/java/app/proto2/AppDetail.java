/*
 * Holds a twelve-field app description as a protobuf nano message that can also travel in an
 * Android Parcel through CREATOR. computeSerializedSize and writeTo walk the fields in the same
 * order under the same conditions, so the counted length matches the bytes written. mergeFrom
 * reads the fields back by tag. emptyArray hands out one shared zero-length array, which Settings2
 * uses as its default details value.
 */
package app.proto2;

import android.os.Parcelable;

import parcel.ProtoCreator;
import parcel.ProtoMessage;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;


public final class AppDetail extends ProtoMessage {

    /**
     * Shared zero-length array created on the first emptyArray call; being empty, it has no
     * contents that could change.
     */
    public static volatile AppDetail[] cachedArray;

    /**
     * Double-checked lazy init under InternalNano.LAZY_INIT_LOCK; the volatile field makes the published
     * array visible to other threads.
     */
    public static AppDetail[] emptyArray() {
        if (cachedArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (cachedArray == null) {
                    cachedArray = new AppDetail[0];
                }
            }
        }
        return cachedArray;
    }

    /**
     * Parcelable factory built by ProtoCreator from the class object, so Android can rebuild an
     * AppDetail from a Parcel.
     */
    public static final Parcelable.Creator<AppDetail> CREATOR = new ProtoCreator<>(AppDetail.class);

    public String name = "";
    public String title = "";
    public String iconUrl = "";
    public String iconPath = "";
    public String packageName = "";
    public long installTime = 0L;
    public long updateTime = 0L;
    public String category = "";
    public String developer = "";
    public long size = 0L;
    public String summary = "";
    public boolean installed = false;

    public AppDetail() {
        // -1 leaves the cached serialized size unset until it is computed.
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // This local accumulator shadows the size field, which is why field 10 is read as
        // this.size here.
        int size = 0;
        // Every string field is counted even when empty, so an all-default AppDetail still has a
        // non-zero size: two bytes per empty string (one tag byte plus a zero length byte).
        size += CodedOutputByteBufferNano.computeStringSize(1, this.name);
        size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
        size += CodedOutputByteBufferNano.computeStringSize(3, this.iconUrl);
        size += CodedOutputByteBufferNano.computeStringSize(4, this.iconPath);
        size += CodedOutputByteBufferNano.computeStringSize(5, this.packageName);
        size += CodedOutputByteBufferNano.computeInt64Size(6, this.installTime);
        size += CodedOutputByteBufferNano.computeInt64Size(7, this.updateTime);
        size += CodedOutputByteBufferNano.computeStringSize(8, this.category);
        size += CodedOutputByteBufferNano.computeStringSize(9, this.developer);
        size += CodedOutputByteBufferNano.computeInt64Size(10, this.size);
        size += CodedOutputByteBufferNano.computeStringSize(11, this.summary);
        // Only installed is conditional: false is omitted, and a reader then keeps its default
        // false.
        if (this.installed) {
            size += CodedOutputByteBufferNano.computeBoolSize(12, this.installed);
        }
        return size;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Must write exactly what computeSerializedSize counted, in the same field order and under
        // the same installed condition; changing one without the other makes the precomputed
        // length wrong.
        output.writeString(1, this.name);
        output.writeString(2, this.title);
        output.writeString(3, this.iconUrl);
        output.writeString(4, this.iconPath);
        output.writeString(5, this.packageName);
        output.writeInt64(6, this.installTime);
        output.writeInt64(7, this.updateTime);
        output.writeString(8, this.category);
        output.writeString(9, this.developer);
        output.writeInt64(10, this.size);
        output.writeString(11, this.summary);
        if (this.installed) {
            output.writeBool(12, this.installed);
        }
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        // Each tag is the field number shifted left by three, OR'd with the wire type. For
        // example, 10 is field 1 length-delimited (1<<3|2), 48 is field 6 varint (6<<3|0) and 96
        // is field 12 varint. A repeated field overwrites the earlier value, and fields absent
        // from the input keep their current value.
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 means the input is exhausted.
                case 0:
                    return this;
                case 10:
                    name = input.readString();
                    break;
                case 18:
                    title = input.readString();
                    break;
                case 26:
                    iconUrl = input.readString();
                    break;
                case 34:
                    iconPath = input.readString();
                    break;
                case 42:
                    packageName = input.readString();
                    break;
                case 48:
                    installTime = input.readInt64();
                    break;
                case 56:
                    updateTime = input.readInt64();
                    break;
                case 66:
                    category = input.readString();
                    break;
                case 74:
                    developer = input.readString();
                    break;
                case 80:
                    size = input.readInt64();
                    break;
                case 90:
                    summary = input.readString();
                    break;
                case 96:
                    installed = input.readBool();
                    break;
                default:
                    // Unknown fields are skipped; skipField returns false on an end-group tag,
                    // which ends this message.
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
