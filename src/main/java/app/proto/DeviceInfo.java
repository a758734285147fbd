/*
 * Holds one device entry with nine fields, read and written in the protobuf nano wire format.
 * Fields 1 and 2 are always written, even at their defaults. Fields 3 to 9 are written only when
 * they differ from the empty string, empty byte array or zero that the constructor sets. Because
 * the size and write methods call equals on the strings, every string field must be non-null when
 * either runs.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DeviceInfo extends parcel.ProtoMessage {
    public static final android.os.Parcelable.Creator<DeviceInfo> CREATOR = new parcel.ProtoCreator<>(DeviceInfo.class);
    public long timeMillis;
    public String name;
    public String manufacturer;
    public String serial;
    public String osName;
    public String osVersion;
    public String token;
    public byte[] payload;
    public long enabled;

    @Override
    public int computeSerializedSize() {
        int size = 0;
        size += CodedOutputByteBufferNano.computeInt64Size(1, timeMillis);
        size += CodedOutputByteBufferNano.computeStringSize(2, name);
        if (!manufacturer.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(3, manufacturer);
        if (!serial.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(4, serial);
        if (!osName.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(5, osName);
        if (!osVersion.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(6, osVersion);
        if (!token.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(7, token);
        // Arrays.equals compares contents, so any zero-length payload is skipped, not just the
        // shared EMPTY_BYTES instance.
        if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES))
            size += CodedOutputByteBufferNano.computeBytesSize(8, payload);
        // Field 9 is the app version code the entry targets, written only when set.
        if (enabled != 0)
            size += CodedOutputByteBufferNano.computeInt64Size(9, enabled);
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        int tag = 0;
        // Each tag is the field number times 8 plus the wire type. Tag 8 is field 1 as a varint,
        // tags 18 to 66 are fields 2 to 8 as length-delimited, and tag 72 is field 9 as a varint.
        // A field seen twice keeps its last value.
        while ((tag = in.readTag()) != 0) {
            if (tag == 8) {
                timeMillis = in.readInt64();
            }
            else if (tag == 18) {
                name = in.readString();
            }
            else if (tag == 26) {
                manufacturer = in.readString();
            }
            else if (tag == 34) {
                serial = in.readString();
            }
            else if (tag == 42) {
                osName = in.readString();
            }
            else if (tag == 50) {
                osVersion = in.readString();
            }
            else if (tag == 58) {
                token = in.readString();
            }
            else if (tag == 66) {
                payload = in.readBytes();
            }
            else if (tag == 72) {
                enabled = in.readInt64();
            }
            else if (!in.skipField(tag)) {
                return this;
            }
        }
        return this;
    }

    public DeviceInfo() {
        // A cachedSize of -1 marks the serialized size as not yet computed.
        cachedSize = -1;
        timeMillis = 0;
        name = "";
        manufacturer = "";
        serial = "";
        osName = "";
        osVersion = "";
        token = "";
        payload = WireFormatNano.EMPTY_BYTES;
        enabled = 0;
    }

    /**
     * Zero-length array shared as the default device list of every new DeviceBatch; it is volatile
     * so a value set under the lock is seen by other threads.
     */
    public static volatile DeviceInfo[] cachedArray;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        output.writeInt64(1, timeMillis);
        output.writeString(2, name);
        if (!manufacturer.equals(""))
            output.writeString(3, manufacturer);
        if (!serial.equals(""))
            output.writeString(4, serial);
        if (!osName.equals(""))
            output.writeString(5, osName);
        if (!osVersion.equals(""))
            output.writeString(6, osVersion);
        if (!token.equals(""))
            output.writeString(7, token);
        if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES))
            output.writeBytes(8, payload);
        if (enabled != 0)
            output.writeInt64(9, enabled);
    }
}
