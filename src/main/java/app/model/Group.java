/*
 * Pairs an int count with a repeated list of Article messages as a protobuf-nano message.
 * mergeFrom appends incoming Article entries to nodes. The two output methods write count
 * unconditionally and then each non-null node.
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

public final class Group extends ProtoMessage {
	public static final Parcelable.Creator<Group> CREATOR = new ProtoCreator<>(Group.class);

	public int count;
	public Article[] nodes;

	public Group() {
		count = 0;
		// Starts with the shared zero-length array from Article.emptyArray; mergeFrom builds a new
		// array rather than writing into it.
		nodes = Article.emptyArray();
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
				// Tag 8 is field 1 as a varint; tag 18 is field 2 length-delimited.
				case 8:
					count = input.readInt32();
					break;
				case 18:
					// With 1 existing node and 2 incoming, arr has length 3, the loop fills index
					// 1 and consumes the next tag, and index 2 is read below.
					int added = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
					Article[] old = nodes;
					int i = (old == null) ? 0 : old.length;
					Article[] arr = new Article[added + i];
					if (i != 0) {
						System.arraycopy(old, 0, arr, 0, i);
					}
					for (; i < arr.length - 1; ++i) {
						arr[i] = new Article();
						input.readMessage(arr[i]);
						input.readTag();
					}
					arr[i] = new Article();
					input.readMessage(arr[i]);
					nodes = arr;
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
		// count is sized even when zero because writeTo writes it unconditionally; the two must
		// agree.
		size += CodedOutputByteBufferNano.computeInt32Size(1, count);
		if (nodes != null && nodes.length > 0) {
			for (int i = 0; i < nodes.length; ++i) {
				Article node = nodes[i];
				if (node != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(2, node);
				}
			}
		}
		return size;
	}

	@Override
	public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
		output.writeInt32(1, count);
		if (nodes != null && nodes.length > 0) {
			for (int i = 0; i < nodes.length; ++i) {
				Article node = nodes[i];
				if (node != null) {
					output.writeMessage(2, node);
				}
			}
		}
	}
}
