package paymodel;

import com.elbelix.themechange.changer.pay.billing.model.SkuPlacement;

import java.util.ArrayList;
import java.util.List;

import app.model.Batch;
import app.model.ConnectionSettings;

/**
 * One product of the payment server's sku info: its store product id, its store type ("inapp" or
 * "subs") and the placement it is offered in (the entry's port), with the entry itself.
 */
public final class IabSku {
    public final String sku;
    public final String type;
    public final SkuPlacement placement;
    public final ConnectionSettings info;

    public IabSku(ConnectionSettings info) {
        this.info = info;
        // The store product id comes from the entry's host, the store type from its path.
        this.sku = info.host;
        this.type = info.path;
        this.placement = SkuPlacement.valueOf(info.port);
    }

    /** The products of a sku info answer (none for null). */
    public static List<IabSku> of(Batch batch) {
        List<IabSku> skus = new ArrayList<>();
        // A null batch, a null entry list and null entries are skipped, so the list may be empty
        // but is never null.
        if (batch != null && batch.entries != null) {
            for (ConnectionSettings entry : batch.entries) {
                if (entry != null) {
                    skus.add(new IabSku(entry));
                }
            }
        }
        return skus;
    }
}
