/*
 * Nano-protobuf message wrapping an optional Header and an optional ItemDetails body, together
 * with id, note, name and version fields and a CREATOR for Android parcels. Nested messages are
 * encoded only when non-null. id, name and version are always encoded, and note only when
 * non-empty. mergeFrom merges repeated header or body entries into the existing nested instances,
 * while a later scalar entry overwrites an earlier one.
 */
package app.model;

import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import parcel.ProtoCreator;
import parcel.ProtoMessage;

public final class Envelope extends ProtoMessage {
    public static final Parcelable.Creator<Envelope> CREATOR = new ProtoCreator<>(Envelope.class);

    public Header header;
    public ItemDetails body;

    public String id;
    public String note;
    public String name;
    public int version;


    public Envelope() {
        this.header = null;
        this.body = null;
        this.id = "";
        this.note = "";
        this.name = "";
        this.version = 0;
        // -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // Sizes accumulate in field order: header, then body, then id.
        int h = 0;
        if (this.header != null) {
            h += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
        }
        ItemDetails itemDetails = this.body;
        if (itemDetails != null) {
            h += CodedOutputByteBufferNano.computeMessageSize(2, itemDetails);
        }
        int size = CodedOutputByteBufferNano.computeStringSize(3, this.id) + h;
        if (!this.note.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.note);
        }
        // name and version are counted unconditionally. Version 0 still costs 2 bytes, one tag
        // byte and one varint byte, matching the unguarded write.
        return CodedOutputByteBufferNano.computeInt32Size(6, this.version) + (CodedOutputByteBufferNano.computeStringSize(5, this.name) + size);
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano protoInput) throws IOException {
        while (true) {
            int p = protoInput.readTag();
            if (p == 0) {
                return this;
            }
            // Tags 10, 18, 26, 34 and 42 are fields 1 to 5 length-delimited, and 48 is field 6 as
            // a varint.
            if (p != 10) {
                if (p != 18) {
                    if (p != 26) {
                        if (p != 34) {
                            if (p != 42) {
                                if (p != 48) {
                                    // Unknown tags are skipped. A false result ends parsing early.
                                    if (!protoInput.skipField(p)) {
                                        return this;
                                    }
                                } else {
                                    this.version = protoInput.readInt32();
                                }
                            } else {
                                this.name = protoInput.readString();
                            }
                        } else {
                            this.note = protoInput.readString();
                        }
                    } else {
                        this.id = protoInput.readString();
                    }
                } else {
                    // A second body entry merges into the existing ItemDetails instead of
                    // replacing it. Fields present in the later entry take its values, and the
                    // others keep the earlier ones.
                    if (this.body == null) {
                        this.body = new ItemDetails();
                    }
                    protoInput.readMessage(this.body);
                }
            } else {
                // header is created lazily in the same way, and readMessage hands its bytes to
                // Header's own mergeFrom.
                if (this.header == null) {
                    this.header = new Header();
                }
                protoInput.readMessage(this.header);
            }
        }
    }


    @Override
    public final void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        Header header = this.header;
        if (header != null) {
            codedOutputByteBufferNano.writeMessage(1, header);
        }
        ItemDetails itemDetails = this.body;
        if (itemDetails != null) {
            codedOutputByteBufferNano.writeMessage(2, itemDetails);
        }
        // id is written even when empty, because its size is counted unconditionally.
        codedOutputByteBufferNano.writeString(3, this.id);
        if (!this.note.equals("")) {
            codedOutputByteBufferNano.writeString(4, this.note);
        }
        codedOutputByteBufferNano.writeString(5, this.name);
        codedOutputByteBufferNano.writeInt32(6, this.version);
    }

}
