package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import parcel.ProtoCreator;
import parcel.ProtoMessage;
import proto.BaseMessage;
import proto.ProtoInput;

public final class KeyValue extends ProtoMessage {
	// shared empty array, created lazily by its users
	public static volatile KeyValue[] cache;
	public static final Parcelable.Creator<KeyValue> CREATOR = new ProtoCreator<>(KeyValue.class);
    public String label;
    public long value;

	public KeyValue() {
		label = "";
		value = 0L;
		cachedSize = -1;
	}


	@Override
	public final BaseMessage mergeFrom(ProtoInput input) {
		while (true) {
			int wire = input.readTag();
			if (wire == 0) {
				break;
			}
			if (wire == 10) {
				label = input.readString();
			} else if (wire == 16) {
				value = input.readInt64();
			} else if (!input.skipField(wire)) {
				break;
			}
		}
		return this;
	}


	@Override
	public final int getSerializedSize() {
		int size = 0;
		// The label is counted even when empty, matching the unconditional write in writeTo.
		size += CodedOutputByteBufferNano.j(1, label);
		if (value != 0L) {
			size += CodedOutputByteBufferNano.f(2, value);
		}
		return size;
	}


	@Override
	public final void writeTo(CodedOutputByteBufferNano output) throws CodedOutputByteBufferNano.OutOfSpaceException {
		output.y(1, label);
		if (value != 0L) {
			output.t(2, value);
		}
	}
}
