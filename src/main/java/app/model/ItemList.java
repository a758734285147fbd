/*
 * Describes a protobuf-nano message with an int kind, optional Account2 and Extra messages, a
 * repeated string list, a flag and a long timestamp. mergeFrom appends incoming strings to tags
 * and merges into nested messages that already exist. computeSerializedSize sums the repeated
 * strings by hand and has to stay in step with writeTo.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class ItemList extends ProtoMessage {
	public static final Parcelable.Creator<ItemList> CREATOR = new ProtoCreator<>(ItemList.class);
    public int kind;
    public Account2 detail;
    public String[] tags;
    public Extra extra;
    public boolean enabled;
    public long timestamp;

	public ItemList() {
		kind = 0;
		detail = null;
		// Starts with the library's zero-length string array; mergeFrom replaces it instead of
		// writing into it.
		tags = WireFormatNano.EMPTY_STRING_ARRAY;
		extra = null;
		enabled = false;
		timestamp = 0L;
		cachedSize = -1;
	}


	@Override
	public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int wire = input.readTag();
			if (wire == 0) {
				break;
			}
			switch (wire) {
				case 8:
					kind = input.readInt32();
					break;
				case 18:
					// A later occurrence of field 2 merges into the existing Account2.
					if (detail == null) {
						detail = new Account2();
					}
					input.readMessage(detail);
					break;
				case 26:
					// append all consecutive entries of the repeated field
					int added = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
					String[] old = tags;
					int i = (old == null) ? 0 : old.length;
					String[] arr = new String[added + i];
					if (i != 0) {
						System.arraycopy(old, 0, arr, 0, i);
					}
					// Strings are read in place with readString, so no nested message is created;
					// each one except the last is followed by a readTag that consumes the next
					// tag-26 entry.
					for (; i < arr.length - 1; ++i) {
						arr[i] = input.readString();
						input.readTag();
					}
					arr[i] = input.readString();
					tags = arr;
					break;
				case 34:
					if (extra == null) {
						extra = new Extra();
					}
					input.readMessage(extra);
					break;
				case 40:
					enabled = input.readBool();
					break;
				case 48:
					timestamp = input.readInt64();
					break;
				default:
					if (!input.skipField(wire)) {
						return this;
					}
					break;
			}
		}
		return this;
	}


	@Override
	public final int computeSerializedSize() {
		int size = 0;
		// kind is counted even when zero, matching writeTo, which writes it unconditionally.
		size += CodedOutputByteBufferNano.computeInt32Size(1, kind);
		if (detail != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, detail);
		}
		if (tags != null && tags.length > 0) {
			int dataSize = 0;
			int nonNull = 0;
			// Example: tags {"ab", null} gives dataSize 3 (one length byte plus two bytes),
			// nonNull 1, so 4 bytes are added; the null slot adds nothing, and writeTo skips it
			// too.
			for (int i = 0; i < tags.length; ++i) {
				String tag = tags[i];
				if (tag != null) {
					++nonNull;
					dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(tag);
				}
			}
			// one tag byte per non-null entry
			size += dataSize + nonNull * 1;
		}
		if (extra != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(4, extra);
		}
		if (enabled) {
			size += CodedOutputByteBufferNano.computeBoolSize(5, enabled);
		}
		// Zero is left out here and in writeTo, so a reader keeps its default of 0L.
		if (timestamp != 0L) {
			size += CodedOutputByteBufferNano.computeInt64Size(6, timestamp);
		}
		return size;
	}


	@Override
	public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
		output.writeInt32(1, kind);
		if (detail != null) {
			output.writeMessage(2, detail);
		}
		if (tags != null && tags.length > 0) {
			for (int i = 0; i < tags.length; ++i) {
				String tag = tags[i];
				if (tag != null) {
					output.writeString(3, tag);
				}
			}
		}
		if (extra != null) {
			output.writeMessage(4, extra);
		}
		if (enabled) {
			output.writeBool(5, enabled);
		}
		if (timestamp != 0L) {
			output.writeInt64(6, timestamp);
		}
	}
}
