package app.proto2;

import android.os.Parcelable;

import app.parcel.ProtoCreator;
import app.parcel.ProtoMessage;
import app.proto.BaseMessage;
import app.proto.ProtoInput;
import app.proto.ProtoInternal;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

public final class AppDetail extends ProtoMessage {

    /**
     * Shared zero-length array handed out as the default for repeated AppDetail fields, so empty
     * messages never allocate their own array.
     */
    public static volatile AppDetail[] cachedArray;

    /**
     * Double-checked lazy init under ProtoInternal.LOCK; the volatile field makes the published
     * array visible to other threads.
     */
    public static AppDetail[] emptyArray() {
        if (cachedArray == null) {
            synchronized (ProtoInternal.LOCK) {
                if (cachedArray == null) {
                    cachedArray = new AppDetail[0];
                }
            }
        }
        return cachedArray;
    }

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
        // -1 marks the serialized size as not yet computed.
        cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        int size = 0;
        size += CodedOutputByteBufferNano.j(1, this.name);
        size += CodedOutputByteBufferNano.j(2, this.title);
        size += CodedOutputByteBufferNano.j(3, this.iconUrl);
        size += CodedOutputByteBufferNano.j(4, this.iconPath);
        size += CodedOutputByteBufferNano.j(5, this.packageName);
        size += CodedOutputByteBufferNano.f(6, this.installTime);
        size += CodedOutputByteBufferNano.f(7, this.updateTime);
        size += CodedOutputByteBufferNano.j(8, this.category);
        size += CodedOutputByteBufferNano.j(9, this.developer);
        size += CodedOutputByteBufferNano.f(10, this.size);
        size += CodedOutputByteBufferNano.j(11, this.summary);
        // installed is only counted when true, matching writeTo; the two methods must stay in step
        // or the written length will be wrong.
        if (this.installed) {
            size += CodedOutputByteBufferNano.a(12);
        }
        return size;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
        output.y(1, this.name);
        output.y(2, this.title);
        output.y(3, this.iconUrl);
        output.y(4, this.iconPath);
        output.y(5, this.packageName);
        output.t(6, this.installTime);
        output.t(7, this.updateTime);
        output.y(8, this.category);
        output.y(9, this.developer);
        output.t(10, this.size);
        output.y(11, this.summary);
        if (this.installed) {
            output.o(12, this.installed);
        }
    }

    @Override
    public final BaseMessage mergeFrom(ProtoInput input) {
        while (true) {
            int tag = input.readTag();
            // Tag is field number shifted left 3 plus wire type: 10 is field 1 length-delimited
            // (1*8+2), 48 is field 6 varint (6*8+0), 96 is field 12 varint.
            switch (tag) {
                // Tag 0 means end of input.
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
                    installTime = input.readLong();
                    break;
                case 56:
                    updateTime = input.readLong();
                    break;
                case 66:
                    category = input.readString();
                    break;
                case 74:
                    developer = input.readString();
                    break;
                case 80:
                    size = input.readLong();
                    break;
                case 90:
                    summary = input.readString();
                    break;
                case 96:
                    installed = input.readBool();
                    break;
                default:
                    // Unknown fields are skipped; if skipping fails (for example an end-group tag)
                    // parsing stops and the fields read so far are kept.
                    if (!input.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
    }
}
