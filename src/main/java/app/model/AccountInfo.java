/*
 * Holds six scalar fields of a protobuf-nano message and converts them to and from the wire
 * format. computeSerializedSize has to report exactly the bytes writeTo emits, because the library
 * uses that figure as the length prefix when this message is written inside another one. mergeFrom
 * reads tags until the input ends, overwrites each known field it meets and skips the rest.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

/**
 * Strings are omitted when empty and numbers when zero. The same checks in computeSerializedSize and
 * writeTo keep the two in step.
 */
public final class AccountInfo extends ProtoMessage {
	public static final Parcelable.Creator<AccountInfo> CREATOR = new ProtoCreator<>(AccountInfo.class);
	public String title;
	public int level;
	public String author;
	public String source;
	public String link;
	public long updatedAt;

	public AccountInfo() {
		title = "";
		level = 0;
		author = "";
		source = "";
		link = "";
		updatedAt = 0L;
		// Minus one marks the size as not yet computed; MessageNano's getSerializedSize fills it
		// in from computeSerializedSize on first use.
		cachedSize = -1;
	}

	@Override
	public final int computeSerializedSize() {
		int size = 0;
		if (!title.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(1, title);
		}
		if (level != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(2, level);
		}
		if (!author.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(3, author);
		}
		if (!source.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(4, source);
		}
		if (!link.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(5, link);
		}
		// A long field of zero is left out, so a reader that finds no field 6 keeps its default of
		// 0L, giving the same value.
		if (updatedAt != 0L) {
			size += CodedOutputByteBufferNano.computeInt64Size(6, updatedAt);
		}
		return size;
	}

	@Override
	public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (!title.equals("")) {
			output.writeString(1, title);
		}
		if (level != 0) {
			output.writeInt32(2, level);
		}
		if (!author.equals("")) {
			output.writeString(3, author);
		}
		if (!source.equals("")) {
			output.writeString(4, source);
		}
		if (!link.equals("")) {
			output.writeString(5, link);
		}
		if (updatedAt != 0L) {
			output.writeInt64(6, updatedAt);
		}
	}

	@Override
	public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			// readTag returns 0 once the input is exhausted, which is the only normal way out of
			// this loop.
			int wire = input.readTag();
			if (wire == 0) {
				break;
			}
			// A tag is the field number shifted left three bits plus the wire type: 10 is field 1
			// length-delimited (1<<3|2), 16 is field 2 varint, 48 is field 6 varint.
			if (wire == 10) {
				title = input.readString();
			} else if (wire == 16) {
				level = input.readInt32();
			} else if (wire == 26) {
				author = input.readString();
			} else if (wire == 34) {
				source = input.readString();
			} else if (wire == 42) {
				link = input.readString();
			} else if (wire == 48) {
				updatedAt = input.readInt64();
			} else if (!input.skipField(wire)) {
				break;
			}
		}
		return this;
	}
}
