/*
 * Holds one metric entry with fourteen fields in the protobuf nano wire format. Fields 1 to 4, 12
 * and 13 are always written, even when zero or empty. The other string fields are written only
 * when non-empty, so a fresh object parsing that output keeps its constructor default for them.
 * computeSerializedSize and writeTo test the same conditions, which keeps the precomputed size
 * equal to the bytes written. Every string field must be non-null before either of them runs.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class MetricRecord extends parcel.ProtoMessage {
    public static final android.os.Parcelable.Creator<MetricRecord> CREATOR = new parcel.ProtoCreator<>(MetricRecord.class);
    public long timeMillis;
    public String label;
    public String source;
    public float ratio;
    public String unit;
    public String host;
    public String region;
    public String model;
    public String version;
    public String build;
    public String locale;
    public String channel;
    public long durationMillis;
    public String extra;

    @Override
    public int computeSerializedSize() {
        int size = 0;
        size += CodedOutputByteBufferNano.computeInt64Size(1, timeMillis);
        size += CodedOutputByteBufferNano.computeStringSize(2, label);
        size += CodedOutputByteBufferNano.computeStringSize(3, source);
        // A float is fixed 32-bit, so this always counts one tag byte plus four data bytes,
        // whatever ratio holds.
        size += CodedOutputByteBufferNano.computeFloatSize(4, ratio);
        if (!unit.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(5, unit);
        if (!host.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(6, host);
        if (!region.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(7, region);
        if (!model.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(8, model);
        if (!version.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(9, version);
        if (!build.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(10, build);
        if (!locale.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(11, locale);
        // channel and durationMillis are counted without a default check, matching the
        // unconditional writes in writeTo.
        size += CodedOutputByteBufferNano.computeStringSize(12, channel);
        size += CodedOutputByteBufferNano.computeInt64Size(13, durationMillis);
        if (!extra.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(14, extra);
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        int tag = 0;
        while ((tag = in.readTag()) != 0) {
            // Each case value is the field number times 8 plus the wire type. 37 is field 4 with
            // the 32-bit wire type (5), 104 is field 13 as a varint (0), and the rest are
            // length-delimited (2), such as 114 for field 14. A repeated tag overwrites the
            // earlier value.
            switch (tag) {
                case 8:
                    timeMillis = in.readInt64();
                    break;
                case 18:
                    label = in.readString();
                    break;
                case 26:
                    source = in.readString();
                    break;
                case 37:
                    ratio = in.readFloat();
                    break;
                case 42:
                    unit = in.readString();
                    break;
                case 50:
                    host = in.readString();
                    break;
                case 58:
                    region = in.readString();
                    break;
                case 66:
                    model = in.readString();
                    break;
                case 74:
                    version = in.readString();
                    break;
                case 82:
                    build = in.readString();
                    break;
                case 90:
                    locale = in.readString();
                    break;
                case 98:
                    channel = in.readString();
                    break;
                case 104:
                    durationMillis = in.readInt64();
                    break;
                case 114:
                    extra = in.readString();
                    break;
                default:
                    // False from skipField means an end-group tag, which ends this message.
                    if (!in.skipField(tag)) {
                        return this;
                    }
                    break;
            }
        }
        return this;
    }

    public MetricRecord() {
        // All string fields start as empty strings, so the equals checks in the size and write
        // methods have non-null receivers.
        cachedSize = -1;
        timeMillis = 0;
        label = "";
        source = "";
        ratio = 0.0f;
        unit = "";
        host = "";
        region = "";
        model = "";
        version = "";
        build = "";
        locale = "";
        channel = "";
        durationMillis = 0;
        extra = "";
    }

    /**
     * Zero-length array shared as the default items list of every new MetricBatch; it is volatile
     * so the value set under the lock is visible to other threads.
     */
    public static volatile MetricRecord[] cachedArray;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Write order follows field number; keep it in step with computeSerializedSize.
        output.writeInt64(1, timeMillis);
        output.writeString(2, label);
        output.writeString(3, source);
        output.writeFloat(4, ratio);
        if (!unit.equals(""))
            output.writeString(5, unit);
        if (!host.equals(""))
            output.writeString(6, host);
        if (!region.equals(""))
            output.writeString(7, region);
        if (!model.equals(""))
            output.writeString(8, model);
        if (!version.equals(""))
            output.writeString(9, version);
        if (!build.equals(""))
            output.writeString(10, build);
        if (!locale.equals(""))
            output.writeString(11, locale);
        // An empty channel still costs two bytes: its one-byte tag 98 and a zero length.
        output.writeString(12, channel);
        output.writeInt64(13, durationMillis);
        if (!extra.equals(""))
            output.writeString(14, extra);
    }
}
