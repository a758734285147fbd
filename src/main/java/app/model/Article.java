/*
 * Describes a tree-shaped protobuf-nano message: scalar fields, nested WidgetObserver and
 * ToggleMessage messages, a repeated KeyValue list and a repeated list of child Article messages,
 * so instances nest to any depth. mergeFrom appends repeated entries to what the arrays already
 * hold and merges into nested messages that already exist. computeSerializedSize and writeTo apply
 * the same presence checks in the same field order, and they must stay in step because the size is
 * used as the length prefix when an Article is written as a child. Empty arrays come from lazily
 * created shared caches, one here and one in KeyValue.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class Article extends ProtoMessage {
	public static final Parcelable.Creator<Article> CREATOR = new ProtoCreator<>(Article.class);
    public String name;
    public String alias;
    public KeyValue[] items;
    public String path;
    public int priority;
    public WidgetObserver location;
    public float score;
    public String color;
    public String description;
    public Article[] children;
    public ToggleMessage details;
    public boolean active;

	public Article() {
		name = "";
		alias = "";
		// shared empty array, created once
		if (KeyValue.cache == null) {
			// Double-checked locking on the volatile KeyValue.cache: the first check avoids taking
			// the lock on every construction, and the second stops two threads that both saw null
			// from each creating an array.
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (KeyValue.cache == null) {
					KeyValue.cache = new KeyValue[0];
				}
			}
		}
		// Sharing one zero-length array is harmless because mergeFrom replaces items with a new
		// array and never writes into the old one.
		items = KeyValue.cache;
		path = "";
		priority = 0;
		location = null;
		score = 0.0f;
		color = "";
		description = "";
		children = emptyArray();
		details = null;
		active = false;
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
					name = input.readString();
					break;
				case 18:
					alias = input.readString();
					break;
				case 26:
					// getRepeatedFieldArrayLength counts how many tag-26 entries follow in a row
					// and then rewinds, so the whole run is appended in one pass. Example: with 2
					// existing items and 3 incoming, arr has length 5, the loop reads indexes 2
					// and 3, and index 4 is read below.
					int addedItems = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
					KeyValue[] oldItems = items;
					int i = (oldItems == null) ? 0 : oldItems.length;
					KeyValue[] arr = new KeyValue[addedItems + i];
					if (i != 0) {
						System.arraycopy(oldItems, 0, arr, 0, i);
					}
					// Each element except the last is followed by a readTag that consumes the next
					// identical tag. The last element is read without one, so the outer loop's
					// readTag sees the field that follows the run.
					for (; i < arr.length - 1; ++i) {
						arr[i] = new KeyValue();
						input.readMessage(arr[i]);
						input.readTag();
					}
					arr[i] = new KeyValue();
					input.readMessage(arr[i]);
					items = arr;
					break;
				case 34:
					path = input.readString();
					break;
				case 40:
					priority = input.readInt32();
					break;
				case 50:
					// A repeated occurrence of field 6 merges into the existing WidgetObserver
					// instead of replacing it.
					if (location == null) {
						location = new WidgetObserver();
					}
					input.readMessage(location);
					break;
				// Tag 61 is field 7 with wire type 5 (fixed32), which is how a float is encoded.
				case 61:
					score = input.readFloat();
					break;
				case 66:
					color = input.readString();
					break;
				case 74:
					description = input.readString();
					break;
				case 82:
					int addedChildren = WireFormatNano.getRepeatedFieldArrayLength(input, 82);
					Article[] oldChildren = children;
					int j = (oldChildren == null) ? 0 : oldChildren.length;
					Article[] newChildren = new Article[addedChildren + j];
					if (j != 0) {
						System.arraycopy(oldChildren, 0, newChildren, 0, j);
					}
					for (; j < newChildren.length - 1; ++j) {
						newChildren[j] = new Article();
						input.readMessage(newChildren[j]);
						input.readTag();
					}
					newChildren[j] = new Article();
					input.readMessage(newChildren[j]);
					children = newChildren;
					break;
				case 90:
					if (details == null) {
						details = new ToggleMessage();
					}
					input.readMessage(details);
					break;
				case 96:
					active = input.readBool();
					break;
				default:
					// Unknown fields are dropped; a false return from skipField (end-group tag)
					// ends parsing early and returns what has been read.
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
		// name, alias and path are counted even when empty, which matches writeTo writing them
		// unconditionally.
		size += CodedOutputByteBufferNano.computeStringSize(1, name);
		size += CodedOutputByteBufferNano.computeStringSize(2, alias);
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; ++i) {
				KeyValue item = items[i];
				if (item != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(3, item);
				}
			}
		}
		size += CodedOutputByteBufferNano.computeStringSize(4, path);
		if (priority != 0) {
			size += CodedOutputByteBufferNano.computeInt32Size(5, priority);
		}
		if (location != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(6, location);
		}
		// Comparing bit patterns means only positive zero is left out; -0.0f has different bits
		// and is still written, and NaN is written too.
		if (Float.floatToIntBits(score) != Float.floatToIntBits(0.0f)) {
			size += CodedOutputByteBufferNano.computeFloatSize(7, score);
		}
		if (!color.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(8, color);
		}
		if (!description.equals("")) {
			size += CodedOutputByteBufferNano.computeStringSize(9, description);
		}
		// Null slots in children are skipped in both the size and the write, so they do not appear
		// on the wire.
		if (children != null && children.length > 0) {
			for (int j = 0; j < children.length; ++j) {
				Article child = children[j];
				if (child != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(10, child);
				}
			}
		}
		if (details != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(11, details);
		}
		if (active) {
			size += CodedOutputByteBufferNano.computeBoolSize(12, active);
		}
		return size;
	}


	@Override
	public final void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// Field order here matches computeSerializedSize; a field added in one method but not the
		// other would make the length prefix disagree with the bytes written.
		output.writeString(1, name);
		output.writeString(2, alias);
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; ++i) {
				KeyValue item = items[i];
				if (item != null) {
					output.writeMessage(3, item);
				}
			}
		}
		output.writeString(4, path);
		if (priority != 0) {
			output.writeInt32(5, priority);
		}
		if (location != null) {
			output.writeMessage(6, location);
		}
		if (Float.floatToIntBits(score) != Float.floatToIntBits(0.0f)) {
			output.writeFloat(7, score);
		}
		if (!color.equals("")) {
			output.writeString(8, color);
		}
		if (!description.equals("")) {
			output.writeString(9, description);
		}
		if (children != null && children.length > 0) {
			for (int j = 0; j < children.length; ++j) {
				Article child = children[j];
				if (child != null) {
					output.writeMessage(10, child);
				}
			}
		}
		if (details != null) {
			output.writeMessage(11, details);
		}
		if (active) {
			output.writeBool(12, active);
		}
	}

	/**
	 * Returns the same zero-length array on every call, created under InternalNano.LAZY_INIT_LOCK.
	 */
	public static Article[] emptyArray() {
		// Same double-checked pattern as the KeyValue cache: the volatile read avoids locking once
		// the array exists.
		if (cache == null) {
			synchronized(InternalNano.LAZY_INIT_LOCK) {
				if (cache == null) {
					cache = new Article[0];
				}
			}
		}
		return cache;
	}

	/**
	 * Volatile so that a thread taking the unlocked path sees the array fully published by the
	 * thread that created it.
	 */
	public static volatile Article[] cache;
}
