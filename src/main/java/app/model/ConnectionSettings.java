/*
 * Nano-protobuf message carrying thirteen connection fields, with a CREATOR so Android parcels can
 * build it. computeSerializedSize and writeTo walk the fields in the same order and under the same
 * conditions, so the size reported matches the bytes written. mergeFrom reads the fields back by
 * wire tag, and any field absent on the wire keeps its constructor default. host, path and port
 * are always encoded. Every other field is encoded only when it differs from its default of empty
 * string, zero or false.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class ConnectionSettings extends ProtoMessage {
    /**
     * Android looks up a Parcelable's factory by the static field name CREATOR, and this one hands
     * construction to ProtoCreator with this class.
     */
    public static final Parcelable.Creator<ConnectionSettings> CREATOR = new ProtoCreator<>(ConnectionSettings.class);

    public String host;
    public String path;
    public int port;

    public boolean secure;
    public int retries;
    public float ratio;
    public String token;
    public int timeout;
    public int maxSize;
    public boolean compress;
    public String locale;
    public int mode;

    public String userAgent;

    /**
     * Strings start as "" rather than null because computeSerializedSize and writeTo call equals
     * on token, userAgent and locale, and they pass host and path straight to the encoder.
     */
    public ConnectionSettings() {
        this.host = "";
        this.path = "";
        this.port = 0;
        this.secure = false;
        this.retries = 0;
        this.ratio = 0.0f;
        this.token = "";
        this.timeout = 0;
        this.maxSize = 0;
        this.compress = false;
        this.locale = "";
        this.mode = 0;
        this.userAgent = "";
        // In protobuf nano, -1 marks the serialized size as not yet computed, so the first
        // cached-size lookup runs computeSerializedSize.
        this.cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // Each computeXSize returns the tag bytes plus the encoded value. For host = "abc" that is
        // 1 tag byte + 1 length byte + 3 UTF-8 bytes = 5.
        int j = CodedOutputByteBufferNano.computeStringSize(1, this.host) + 0;
        int j2 = CodedOutputByteBufferNano.computeStringSize(2, this.path) + j;
        // port is counted even when 0, to match the unconditional writeInt32 in writeTo. A
        // negative port is encoded as a 10-byte varint, so it costs 11 bytes with its tag.
        int e = CodedOutputByteBufferNano.computeInt32Size(3, this.port) + j2;
        if (this.secure) {
            e += CodedOutputByteBufferNano.computeBoolSize(4, this.secure);
        }
        int i = this.retries;
        if (i != 0) {
            e += CodedOutputByteBufferNano.computeInt32Size(5, i);
        }
        // Comparing bit patterns instead of using != makes -0.0f count as set, so it is counted
        // and written, while +0.0f is skipped. NaN is always counted.
        if (Float.floatToIntBits(this.ratio) != Float.floatToIntBits(0.0f)) {
            e += CodedOutputByteBufferNano.computeFloatSize(6, this.ratio);
        }
        if (!this.token.equals("")) {
            e += CodedOutputByteBufferNano.computeStringSize(7, this.token);
        }
        int i2 = this.timeout;
        if (i2 != 0) {
            e += CodedOutputByteBufferNano.computeInt32Size(8, i2);
        }
        int i3 = this.maxSize;
        if (i3 != 0) {
            e += CodedOutputByteBufferNano.computeInt32Size(9, i3);
        }
        if (this.compress) {
            e += CodedOutputByteBufferNano.computeBoolSize(10, this.compress);
        }
        // userAgent (field 11) is counted before locale (field 12) even though it is declared
        // last, so bytes follow field-number order.
        if (!this.userAgent.equals("")) {
            e += CodedOutputByteBufferNano.computeStringSize(11, this.userAgent);
        }
        if (!this.locale.equals("")) {
            e += CodedOutputByteBufferNano.computeStringSize(12, this.locale);
        }
        int i4 = this.mode;
        return i4 != 0 ? e + CodedOutputByteBufferNano.computeInt32Size(13, i4) : e;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano protoInput) throws IOException {
        while (true) {
            // Each tag is (field number << 3) | wire type. For example, 10 is field 1
            // length-delimited, 24 is field 3 varint, and 53 is field 6 as a fixed 32-bit float.
            int p = protoInput.readTag();
            switch (p) {
                // Tag 0 means the input is exhausted, so the message as read so far is returned.
                case 0:
                    return this;
                case 10:
                    // Every case assigns its field, so if a field appears twice on the wire, the
                    // later value wins.
                    this.host = protoInput.readString();
                    break;
                case 18:
                    this.path = protoInput.readString();
                    break;
                case 24:
                    this.port = protoInput.readInt32();
                    break;
                case 32:
                    this.secure = protoInput.readBool();
                    break;
                case 40:
                    this.retries = protoInput.readInt32();
                    break;
                case 53:
                    this.ratio = protoInput.readFloat();
                    break;
                case 58:
                    this.token = protoInput.readString();
                    break;
                case 64:
                    this.timeout = protoInput.readInt32();
                    break;
                case 72:
                    this.maxSize = protoInput.readInt32();
                    break;
                case 80:
                    this.compress = protoInput.readBool();
                    break;
                case 90:
                    this.userAgent = protoInput.readString();
                    break;
                case 98:
                    this.locale = protoInput.readString();
                    break;
                case 104:
                    this.mode = protoInput.readInt32();
                    break;
                default:
                    // Unknown tags are skipped so that parsing continues past fields this class
                    // does not declare. A false result ends parsing and returns the fields read so
                    // far.
                    if (!protoInput.skipField(p)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        // The write order and the guards must mirror computeSerializedSize field for field.
        // Otherwise the buffer sized from cachedSize will not match the bytes emitted.
        codedOutputByteBufferNano.writeString(1, this.host);
        codedOutputByteBufferNano.writeString(2, this.path);
        codedOutputByteBufferNano.writeInt32(3, this.port);
        if (this.secure) {
            codedOutputByteBufferNano.writeBool(4, this.secure);
        }
        int i = this.retries;
        if (i != 0) {
            codedOutputByteBufferNano.writeInt32(5, i);
        }
        if (Float.floatToIntBits(this.ratio) != Float.floatToIntBits(0.0f)) {
            codedOutputByteBufferNano.writeFloat(6, this.ratio);
        }
        if (!this.token.equals("")) {
            codedOutputByteBufferNano.writeString(7, this.token);
        }
        int i2 = this.timeout;
        if (i2 != 0) {
            codedOutputByteBufferNano.writeInt32(8, i2);
        }
        int i3 = this.maxSize;
        if (i3 != 0) {
            codedOutputByteBufferNano.writeInt32(9, i3);
        }
        if (this.compress) {
            codedOutputByteBufferNano.writeBool(10, this.compress);
        }
        if (!this.userAgent.equals("")) {
            codedOutputByteBufferNano.writeString(11, this.userAgent);
        }
        if (!this.locale.equals("")) {
            codedOutputByteBufferNano.writeString(12, this.locale);
        }
        int i4 = this.mode;
        if (i4 != 0) {
            codedOutputByteBufferNano.writeInt32(13, i4);
        }
    }

    public static volatile ConnectionSettings[] emptyArrayCache;

}
