/*
 * Holds a payment call's parameters as a protobuf nano message whose only field, number 1, is a
 * string-to-string map. put edits that map, writeTo and computeSerializedSize encode it as map
 * entries, and mergeFrom reads the entries back into it.
 */
package com.elbelix.themechange.changer.pay.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MapFactories;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a payment server call: a map of texts (field 1, map&lt;string, string&gt;); a
 * null value leaves its key out.
 */
public final class PaymentRequest extends MessageNano {
    public Map<String, String> params = new HashMap<>();

    public PaymentRequest() {
        // -1 marks the serialized size as not yet computed, as MessageNano expects.
        cachedSize = -1;
    }

    public PaymentRequest put(String key, String value) {
        // put never stores a null value; it drops the key instead.
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return this;
    }

    public String get(String key) {
        return params.get(key);
    }

    @Override
    protected int computeSerializedSize() {
        return InternalNano.computeMapFieldSize(params, 1, InternalNano.TYPE_STRING, InternalNano.TYPE_STRING);
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        InternalNano.serializeMapField(output, params, 1, InternalNano.TYPE_STRING, InternalNano.TYPE_STRING);
    }

    @Override
    public PaymentRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 0 means the input has ended.
            if (tag == 0) {
                return this;
            }
            // Tag 10 is field 1 with wire type 2; 10 and 18 are the key and value tags inside each
            // entry.
            if (tag == 10) {
                params = InternalNano.mergeMapEntry(input, params, MapFactories.getMapFactory(),
                        InternalNano.TYPE_STRING, InternalNano.TYPE_STRING, null, 10, 18);
            } else if (!input.skipField(tag)) {
                // skipField returns false on an end-group tag, which ends this message.
                return this;
            }
        }
    }
}
