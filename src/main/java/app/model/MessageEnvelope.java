/*
 * Wraps an optional Header and an optional ItemDetails as a protobuf-nano message. A null field is
 * left out of both the size and the output, and mergeFrom creates each nested message on first
 * sight.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class MessageEnvelope extends ProtoMessage {
	public static final Parcelable.Creator<MessageEnvelope> CREATOR = new ProtoCreator<>(MessageEnvelope.class);
    public Header header;
    public ItemDetails body;

	public MessageEnvelope() {
		header = null;
		body = null;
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
				case 10:
					// Repeated occurrences of field 1 merge into the same Header instance, so
					// later values overwrite or extend earlier ones.
					if (header == null) {
						header = new Header();
					}
					input.readMessage(header);
					break;
				case 18:
					if (body == null) {
						body = new ItemDetails();
					}
					input.readMessage(body);
					break;
				default:
					// Unknown fields are discarded; an end-group tag stops the parse early.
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
		// The size includes each nested message's tag and length prefix, which writeMessage emits
		// in the same order.
		if (header != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(1, header);
		}
		if (body != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, body);
		}
		return size;
	}


	@Override
	public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (header != null) {
			output.writeMessage(1, header);
		}
		if (body != null) {
			output.writeMessage(2, body);
		}
	}
}
