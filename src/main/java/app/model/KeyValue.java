/*
 * Holds a string label and a long value as a protobuf-nano message, used as the element type of
 * Article.items. The label is always sized and written; the value only when non-zero.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class KeyValue extends ProtoMessage {
	// shared empty array, created lazily by its users
	public static volatile KeyValue[] cache;
	/**
	 * The cache above is filled by Article's constructor under InternalNano.LAZY_INIT_LOCK.
	 */
	public static final Parcelable.Creator<KeyValue> CREATOR = new ProtoCreator<>(KeyValue.class);
    public String label;
    public long value;

	public KeyValue() {
		label = "";
		value = 0L;
		cachedSize = -1;
	}


	@Override
	public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int wire = input.readTag();
			if (wire == 0) {
				break;
			}
			// Tag 10 is field 1 length-delimited; tag 16 is field 2 as a varint.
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
	public final int computeSerializedSize() {
		int size = 0;
		// The label is counted even when empty, matching writeTo; 0L for value is left out of
		// both.
		size += CodedOutputByteBufferNano.computeStringSize(1, label);
		if (value != 0L) {
			size += CodedOutputByteBufferNano.computeInt64Size(2, value);
		}
		return size;
	}


	@Override
	public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
		output.writeString(1, label);
		if (value != 0L) {
			output.writeInt64(2, value);
		}
	}
}
