/*
 * Holds a repeated list of DeviceInfo messages (field 1) and a 64-bit total (field 2), and
 * converts them to and from the protobuf nano wire format. The constructor starts the list as a
 * zero-length array shared through DeviceInfo.cachedArray, and mergeFrom appends parsed entries to
 * whatever list is already there. computeSerializedSize and writeTo walk the same fields in the
 * same order, skipping null entries and a zero total, so their byte counts agree.
 */
package app.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class DeviceBatch extends parcel.ProtoMessage {
    /**
     * Android finds the Parcelable factory through this static field named CREATOR.
     */
    public static final android.os.Parcelable.Creator<DeviceBatch> CREATOR = new parcel.ProtoCreator<>(DeviceBatch.class);
    public app.proto.DeviceInfo[] devices;
    public long total;

    @Override
    public int computeSerializedSize() {
        int size = 0;
        if (devices != null && devices.length > 0) {
            for (int i = 0; i < this.devices.length; i++) {
                app.proto.DeviceInfo element = this.devices[i];
                if (element != null)
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
            }
        }
        if (total != 0L)
            size += CodedOutputByteBufferNano.computeInt64Size(2, total);
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano in) throws IOException {
        int tag = 0;
        while ((tag = in.readTag()) != 0) {
            // Tag 10 is field 1 with the length-delimited wire type. getRepeatedFieldArrayLength
            // counts how many of these tags follow back to back, so the array is grown once per
            // run.
            if (tag == 10) {
                int length = WireFormatNano.getRepeatedFieldArrayLength(in, 10);
                int current = devices == null ? 0 : devices.length;
                app.proto.DeviceInfo[] alloc = new app.proto.DeviceInfo[length+current];
                if (current != 0)
                    System.arraycopy(devices, 0, alloc, 0, current);
                // Every element but the last also consumes the tag of the next one, and the last
                // leaves its following tag for the outer readTag. Example: 2 existing entries plus
                // a run of 3 gives length 5; the loop fills slots 2 and 3, then slot 4 is filled
                // below.
                while (current < alloc.length - 1) {
                    alloc[current] = new app.proto.DeviceInfo();
                    in.readMessage(alloc[current]);
                    in.readTag();
                    current++;
                }
                alloc[current] = new app.proto.DeviceInfo();
                in.readMessage(alloc[current]);
                devices = alloc;
            }
            else if (tag == 16) {
                total = in.readInt64();
            }
            else if (!in.skipField(tag)) {
                return this;
            }
        }
        return this;
    }

    public DeviceBatch() {
        // Double-checked lazy creation of the shared empty array, guarded by InternalNano.LAZY_INIT_LOCK.
        if (DeviceInfo.cachedArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (DeviceInfo.cachedArray == null) {
                    DeviceInfo.cachedArray = new DeviceInfo[0];
                }
            }
        }
        devices = DeviceInfo.cachedArray;
        total = 0L;
        cachedSize = -1;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (devices != null && devices.length > 0) {
            for (int i = 0; i < devices.length; i++) {
                app.proto.DeviceInfo element = devices[i];
                if (element!= null)
                    output.writeMessage(1, element);
            }
        }
        if (total != 0L)
            output.writeInt64(2, total);
    }
}
