/*
 * Nano-protobuf message with a title, three repeated string fields, a version, flags and a
 * comment, plus a CREATOR for Android parcels. Each repeated field is encoded as one tagged entry
 * per non-null element, and computeSerializedSize counts exactly the elements writeTo emits.
 * mergeFrom appends each run of repeated entries to the current array rather than replacing it, so
 * merging twice accumulates values. title is always encoded, while version, flags and comment are
 * encoded only when non-default.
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

public final class StringList extends ProtoMessage {
    public static final Parcelable.Creator<StringList> CREATOR = new ProtoCreator<>(StringList.class);

    public String title;
    public String[] first;
    public String[] second;
    public int version;
    public String[] third;
    public int flags;
    public String comment;

    public StringList() {
        this.title = "";
        // Repeated fields start as the shared empty array, not null, so the loops see length 0 and
        // emit nothing.
        this.first = WireFormatNano.EMPTY_STRING_ARRAY;
        this.second = WireFormatNano.EMPTY_STRING_ARRAY;
        this.version = 0;
        this.third = WireFormatNano.EMPTY_STRING_ARRAY;
        this.flags = 0;
        this.comment = "";
        // -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }


    @Override
    public final int computeSerializedSize() {
        int j = CodedOutputByteBufferNano.computeStringSize(1, this.title) + 0;
        String[] strArr = this.first;
        int i = 0;
        // A null or empty array contributes nothing to the size.
        if (strArr != null && strArr.length > 0) {
            int i2 = 0;
            int i3 = 0;
            int i4 = 0;
            while (true) {
                String[] strArr2 = this.first;
                if (i2 >= strArr2.length) {
                    break;
                }
                String str = strArr2[i2];
                if (str != null) {
                    i4++;
                    // computeStringSizeNoTag counts the length varint plus the UTF-8 bytes. Only
                    // non-null elements are counted, matching writeTo, which skips nulls.
                    i3 = CodedOutputByteBufferNano.computeStringSizeNoTag(str) + i3;
                }
                i2++;
            }
            // Each counted element adds one tag byte, since field 2's tag 18 fits in a single
            // byte. For example, ["a", null, "bc"] gives (1+1)+(1+2) = 5 value bytes plus 2 tag
            // bytes = 7.
            j = j + i3 + (i4 * 1);
        }
        String[] strArr3 = this.second;
        if (strArr3 != null && strArr3.length > 0) {
            int i5 = 0;
            int i6 = 0;
            int i7 = 0;
            while (true) {
                String[] strArr4 = this.second;
                if (i5 >= strArr4.length) {
                    break;
                }
                String str2 = strArr4[i5];
                if (str2 != null) {
                    i7++;
                    i6 = CodedOutputByteBufferNano.computeStringSizeNoTag(str2) + i6;
                }
                i5++;
            }
            // Field 3's tag 26 also fits in one byte, so each non-null element of second adds one
            // tag byte on top of its value size.
            j = j + i6 + (i7 * 1);
        }
        int i8 = this.version;
        if (i8 != 0) {
            j += CodedOutputByteBufferNano.computeInt32Size(4, i8);
        }
        String[] strArr5 = this.third;
        // i was declared before the first loop and has not been touched since, so it is still 0
        // and indexes third from the start.
        if (strArr5 != null && strArr5.length > 0) {
            int i9 = 0;
            int i10 = 0;
            while (true) {
                String[] strArr6 = this.third;
                if (i >= strArr6.length) {
                    break;
                }
                String str3 = strArr6[i];
                if (str3 != null) {
                    i10++;
                    i9 = CodedOutputByteBufferNano.computeStringSizeNoTag(str3) + i9;
                }
                i++;
            }
            // Field 5's tag 42 fits in one byte as well, hence the same one-byte-per-element term.
            j = j + i9 + (i10 * 1);
        }
        int i11 = this.flags;
        if (i11 != 0) {
            j += CodedOutputByteBufferNano.computeInt32Size(6, i11);
        }
        if (!this.comment.equals("")) {
            j += CodedOutputByteBufferNano.computeStringSize(7, this.comment);
        }
        return j;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano protoInput) throws IOException {
        while (true) {
            int p = protoInput.readTag();
            if (p == 0) {
                return this;
            }
            if (p == 10) {
                this.title = protoInput.readString();
            } else if (p == 18) {
                // getRepeatedFieldArrayLength counts the run of entries with this tag. The old
                // elements are copied into a larger array so that the new ones are appended, not
                // replaced.
                int a2 = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 18);
                String[] strArr = this.first;
                // A null array counts as length 0, so nothing is copied.
                int length = strArr == null ? 0 : strArr.length;
                int i = a2 + length;
                String[] strArr2 = new String[i];
                if (length != 0) {
                    System.arraycopy(strArr, 0, strArr2, 0, length);
                }
                // Every element but the last is followed by another tag of the same field, which
                // readTag consumes. The last element is read without a following readTag, so the
                // outer loop's next readTag sees the next field. For example, two existing values
                // and a run of three give an array of 5, filled at indexes 2, 3 and 4.
                while (length < i - 1) {
                    strArr2[length] = protoInput.readString();
                    protoInput.readTag();
                    length++;
                }
                strArr2[length] = protoInput.readString();
                this.first = strArr2;
            } else if (p == 26) {
                // A field 3 run goes through the same count, copy and append steps as field 2.
                int a3 = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 26);
                String[] strArr3 = this.second;
                int length2 = strArr3 == null ? 0 : strArr3.length;
                int i2 = a3 + length2;
                String[] strArr4 = new String[i2];
                if (length2 != 0) {
                    System.arraycopy(strArr3, 0, strArr4, 0, length2);
                }
                while (length2 < i2 - 1) {
                    strArr4[length2] = protoInput.readString();
                    protoInput.readTag();
                    length2++;
                }
                strArr4[length2] = protoInput.readString();
                this.second = strArr4;
            } else if (p == 32) {
                this.version = protoInput.readInt32();
            } else if (p == 42) {
                // A field 5 run uses the same append steps, so earlier third values stay in front.
                int a4 = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 42);
                String[] strArr5 = this.third;
                int length3 = strArr5 == null ? 0 : strArr5.length;
                int i3 = a4 + length3;
                String[] strArr6 = new String[i3];
                if (length3 != 0) {
                    System.arraycopy(strArr5, 0, strArr6, 0, length3);
                }
                while (length3 < i3 - 1) {
                    strArr6[length3] = protoInput.readString();
                    protoInput.readTag();
                    length3++;
                }
                strArr6[length3] = protoInput.readString();
                this.third = strArr6;
            } else if (p == 48) {
                this.flags = protoInput.readInt32();
            } else if (p == 58) {
                this.comment = protoInput.readString();
            } else if (!protoInput.skipField(p)) {
                return this;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        // title is written even when empty, because its size is always counted.
        codedOutputByteBufferNano.writeString(1, this.title);
        String[] strArr = this.first;
        if (strArr != null && strArr.length > 0) {
            int i = 0;
            while (true) {
                String[] strArr2 = this.first;
                if (i >= strArr2.length) {
                    break;
                }
                String str = strArr2[i];
                // Null elements are skipped here, just as the size loops leave them out.
                if (str != null) {
                    codedOutputByteBufferNano.writeString(2, str);
                }
                i++;
            }
        }
        String[] strArr3 = this.second;
        if (strArr3 != null && strArr3.length > 0) {
            int i2 = 0;
            while (true) {
                String[] strArr4 = this.second;
                if (i2 >= strArr4.length) {
                    break;
                }
                String str2 = strArr4[i2];
                if (str2 != null) {
                    codedOutputByteBufferNano.writeString(3, str2);
                }
                i2++;
            }
        }
        // A zero version is omitted, matching the guarded size term.
        int i3 = this.version;
        if (i3 != 0) {
            codedOutputByteBufferNano.writeInt32(4, i3);
        }
        String[] strArr5 = this.third;
        if (strArr5 != null && strArr5.length > 0) {
            int i4 = 0;
            while (true) {
                String[] strArr6 = this.third;
                if (i4 >= strArr6.length) {
                    break;
                }
                String str3 = strArr6[i4];
                if (str3 != null) {
                    codedOutputByteBufferNano.writeString(5, str3);
                }
                i4++;
            }
        }
        int i5 = this.flags;
        if (i5 != 0) {
            codedOutputByteBufferNano.writeInt32(6, i5);
        }
        if (!this.comment.equals("")) {
            codedOutputByteBufferNano.writeString(7, this.comment);
        }
    }
}
