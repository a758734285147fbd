/*
 * Nano-protobuf message carrying twenty-five item fields, with a CREATOR for Android parcels.
 * computeSerializedSize totals the encoded bytes, and writeTo emits them in ascending field-number
 * order. mergeFrom assigns each field as its tag is read and leaves absent fields at their
 * defaults. Fields 1 to 5, 18 and 19 are always encoded. The rest are encoded only when they
 * differ from an empty string or zero, or, for the two doubles, from the bit pattern of +0.0.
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
 * Nano-protobuf message for item data. computeSerializedSize must add exactly the bytes writeTo emits, field
 * by field and under the same conditions. If the two disagree, the buffer sized from cachedSize
 * will not match the bytes written.
 */
public final class ItemDetails extends ProtoMessage {
    /**
     * Android reads a Parcelable's factory from the static field named CREATOR, and this one
     * delegates construction to ProtoCreator with this class.
     */
    public static final Parcelable.Creator<ItemDetails> CREATOR = new ProtoCreator<>(ItemDetails.class);

    public String title;
    public String subtitle;
    public String url;
    public String imageUrl;
    public String description;
    public String category;
    public String brand;
    public String model;
    public String color;
    public String size;
    public String material;
    public String origin;
    public String notes;

    public int quantity;
    public String sku;
    public String barcode;
    public String supplier;

    public String warehouse;
    public int stockCount;
    public double weight;
    public double volume;
    public String tags;

    public int rating;
    public int reviewCount;
    public int priority;

    /**
     * Strings start as "" and numbers as 0, so the emptiness checks in computeSerializedSize and writeTo
     * never meet a null right after construction.
     */
    public ItemDetails() {
        this.title = "";
        this.subtitle = "";
        this.url = "";
        this.imageUrl = "";
        this.description = "";
        this.category = "";
        this.brand = "";
        this.model = "";
        this.color = "";
        this.size = "";
        this.material = "";
        this.origin = "";
        this.notes = "";
        this.quantity = 0;
        this.sku = "";
        this.barcode = "";
        this.supplier = "";
        this.warehouse = "";
        this.stockCount = 0;
        this.weight = 0.0d;
        this.volume = 0.0d;
        this.tags = "";
        this.rating = 0;
        this.reviewCount = 0;
        this.priority = 0;
        // -1 marks the size as not yet computed, so the first cached-size lookup calls
        // computeSerializedSize.
        this.cachedSize = -1;
    }

    @Override
    public final int computeSerializedSize() {
        // The first five strings are counted unconditionally. An empty title still costs 2 bytes:
        // one tag byte and a zero length byte.
        int size = CodedOutputByteBufferNano.computeStringSize(1, this.title) + 0;
        int size2 = CodedOutputByteBufferNano.computeStringSize(2, this.subtitle) + size;
        int size3 = CodedOutputByteBufferNano.computeStringSize(3, this.url) + size2;
        int size4 = CodedOutputByteBufferNano.computeStringSize(4, this.imageUrl) + size3;
        int size5 = CodedOutputByteBufferNano.computeStringSize(5, this.description) + size4;
        // Fields 6 to 13 are counted only when non-empty, mirroring the guarded writes.
        if (!this.category.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(6, this.category);
        }
        if (!this.brand.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(7, this.brand);
        }
        if (!this.model.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(8, this.model);
        }
        if (!this.color.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(9, this.color);
        }
        if (!this.size.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(10, this.size);
        }
        if (!this.material.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(11, this.material);
        }
        if (!this.origin.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(12, this.origin);
        }
        if (!this.notes.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(13, this.notes);
        }
        int i = this.quantity;
        if (i != 0) {
            // A negative quantity is encoded as a 10-byte varint, so it costs 11 bytes with its
            // tag. A zero quantity costs nothing.
            size5 += CodedOutputByteBufferNano.computeInt32Size(14, i);
        }
        if (!this.sku.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(15, this.sku);
        }
        if (!this.barcode.equals("")) {
            // From field 16 onward the tag needs two varint bytes, because 16 << 3 | 2 = 130
            // exceeds 127. computeStringSize accounts for this.
            size5 += CodedOutputByteBufferNano.computeStringSize(16, this.barcode);
        }
        if (!this.supplier.equals("")) {
            size5 += CodedOutputByteBufferNano.computeStringSize(17, this.supplier);
        }
        // warehouse and stockCount are counted even when empty or zero, so they appear on the wire
        // in every message.
        int size6 = CodedOutputByteBufferNano.computeStringSize(18, this.warehouse) + size5;
        int e = CodedOutputByteBufferNano.computeInt32Size(19, this.stockCount) + size6;
        // doubleToLongBits makes -0.0 count as set while +0.0 is skipped. A set double costs 10
        // bytes: two tag bytes plus eight fixed bytes.
        if (Double.doubleToLongBits(this.weight) != Double.doubleToLongBits(0.0d)) {
            e += CodedOutputByteBufferNano.computeDoubleSize(20, this.weight);
        }
        if (Double.doubleToLongBits(this.volume) != Double.doubleToLongBits(0.0d)) {
            e += CodedOutputByteBufferNano.computeDoubleSize(21, this.volume);
        }
        if (!this.tags.equals("")) {
            e += CodedOutputByteBufferNano.computeStringSize(22, this.tags);
        }
        int i2 = this.rating;
        if (i2 != 0) {
            e += CodedOutputByteBufferNano.computeInt32Size(23, i2);
        }
        int i3 = this.reviewCount;
        if (i3 != 0) {
            e += CodedOutputByteBufferNano.computeInt32Size(24, i3);
        }
        int i4 = this.priority;
        // A zero priority adds nothing, matching the guarded write at the end of writeTo.
        return i4 != 0 ? e + CodedOutputByteBufferNano.computeInt32Size(25, i4) : e;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano protoInput) throws IOException {
        while (true) {
            int p = protoInput.readTag();
            // Tags up to 127 fit in one byte, and tags from 130 up are fields 16 and later. 161
            // and 169 are fields 20 and 21 with wire type 1, the fixed 64-bit doubles.
            switch (p) {
                case 0:
                    return this;
                case 10:
                    // Each case overwrites its field, so when a field appears twice on the wire
                    // the later value wins.
                    this.title = protoInput.readString();
                    break;
                case 18:
                    this.subtitle = protoInput.readString();
                    break;
                case 26:
                    this.url = protoInput.readString();
                    break;
                case 34:
                    this.imageUrl = protoInput.readString();
                    break;
                case 42:
                    this.description = protoInput.readString();
                    break;
                case 50:
                    this.category = protoInput.readString();
                    break;
                case 58:
                    this.brand = protoInput.readString();
                    break;
                case 66:
                    this.model = protoInput.readString();
                    break;
                case 74:
                    this.color = protoInput.readString();
                    break;
                case 82:
                    this.size = protoInput.readString();
                    break;
                case 90:
                    this.material = protoInput.readString();
                    break;
                case 98:
                    this.origin = protoInput.readString();
                    break;
                case 106:
                    this.notes = protoInput.readString();
                    break;
                case 112:
                    this.quantity = protoInput.readInt32();
                    break;
                case 122:
                    this.sku = protoInput.readString();
                    break;
                case 130:
                    this.barcode = protoInput.readString();
                    break;
                case 138:
                    this.supplier = protoInput.readString();
                    break;
                case 146:
                    this.warehouse = protoInput.readString();
                    break;
                case 152:
                    this.stockCount = protoInput.readInt32();
                    break;
                case 161:
                    // readDouble consumes exactly eight bytes, which is why these tags carry the
                    // 64-bit wire type rather than varint.
                    this.weight = protoInput.readDouble();
                    break;
                case 169:
                    this.volume = protoInput.readDouble();
                    break;
                case 178:
                    this.tags = protoInput.readString();
                    break;
                case 184:
                    this.rating = protoInput.readInt32();
                    break;
                case 192:
                    this.reviewCount = protoInput.readInt32();
                    break;
                case 200:
                    this.priority = protoInput.readInt32();
                    break;
                default:
                    // Unknown tags are skipped so parsing continues. A false result ends parsing
                    // and returns the fields read so far.
                    if (!protoInput.skipField(p)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano codedOutputByteBufferNano) throws IOException {
        // Writes follow ascending field numbers, the same order in which computeSerializedSize
        // counts.
        codedOutputByteBufferNano.writeString(1, this.title);
        codedOutputByteBufferNano.writeString(2, this.subtitle);
        codedOutputByteBufferNano.writeString(3, this.url);
        codedOutputByteBufferNano.writeString(4, this.imageUrl);
        codedOutputByteBufferNano.writeString(5, this.description);
        if (!this.category.equals("")) {
            codedOutputByteBufferNano.writeString(6, this.category);
        }
        if (!this.brand.equals("")) {
            codedOutputByteBufferNano.writeString(7, this.brand);
        }
        if (!this.model.equals("")) {
            codedOutputByteBufferNano.writeString(8, this.model);
        }
        if (!this.color.equals("")) {
            codedOutputByteBufferNano.writeString(9, this.color);
        }
        if (!this.size.equals("")) {
            codedOutputByteBufferNano.writeString(10, this.size);
        }
        if (!this.material.equals("")) {
            codedOutputByteBufferNano.writeString(11, this.material);
        }
        if (!this.origin.equals("")) {
            codedOutputByteBufferNano.writeString(12, this.origin);
        }
        if (!this.notes.equals("")) {
            codedOutputByteBufferNano.writeString(13, this.notes);
        }
        int i = this.quantity;
        if (i != 0) {
            codedOutputByteBufferNano.writeInt32(14, i);
        }
        if (!this.sku.equals("")) {
            codedOutputByteBufferNano.writeString(15, this.sku);
        }
        if (!this.barcode.equals("")) {
            codedOutputByteBufferNano.writeString(16, this.barcode);
        }
        if (!this.supplier.equals("")) {
            codedOutputByteBufferNano.writeString(17, this.supplier);
        }
        // warehouse and stockCount are written unconditionally, matching their unguarded size
        // terms.
        codedOutputByteBufferNano.writeString(18, this.warehouse);
        codedOutputByteBufferNano.writeInt32(19, this.stockCount);
        // Uses the same bit-pattern test as computeSerializedSize, so -0.0 is written and +0.0 is not.
        if (Double.doubleToLongBits(this.weight) != Double.doubleToLongBits(0.0d)) {
            codedOutputByteBufferNano.writeDouble(20, this.weight);
        }
        if (Double.doubleToLongBits(this.volume) != Double.doubleToLongBits(0.0d)) {
            codedOutputByteBufferNano.writeDouble(21, this.volume);
        }
        // tags (field 22) has a two-byte tag like every field from 16 on, and it is skipped when
        // empty.
        if (!this.tags.equals("")) {
            codedOutputByteBufferNano.writeString(22, this.tags);
        }
        int i2 = this.rating;
        if (i2 != 0) {
            codedOutputByteBufferNano.writeInt32(23, i2);
        }
        int i3 = this.reviewCount;
        if (i3 != 0) {
            codedOutputByteBufferNano.writeInt32(24, i3);
        }
        // A zero priority is omitted, as in the size computation.
        int i4 = this.priority;
        if (i4 != 0) {
            codedOutputByteBufferNano.writeInt32(25, i4);
        }
    }

}
