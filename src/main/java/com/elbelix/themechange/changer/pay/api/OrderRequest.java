package com.elbelix.themechange.changer.pay.api;

import com.google.protobuf.nano.MessageNano;

import app.model.Batch;
import app.model.Container;
import app.model.Group;
import app.model.ItemList;
import app.model.SearchQuery;

/**
 * The payment server's calls by kind: 0 creates an order (answer SearchQuery), 1 verifies a Google
 * Play purchase (Container), 2 reads the account (ItemList), 3 lists the payment channels (Group),
 * 4 gets the sku info (Batch).
 */
public final class OrderRequest extends PaymentCall {
    public OrderRequest(PaymentRequest request, int kind) {
        super(request, kind);
    }

    @Override
    protected Class<? extends MessageNano> answerType() {
        // The answer is parsed as this class, so the kind must match the path given to call. An
        // unknown kind throws only when called.
        switch (kind) {
            case 0:
                return SearchQuery.class;
            case 1:
                return Container.class;
            case 2:
                return ItemList.class;
            case 3:
                return Group.class;
            case 4:
                return Batch.class;
            default:
                throw new IllegalArgumentException("no payment call of kind " + kind);
        }
    }
}
