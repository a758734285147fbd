package listener;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

/**
 * The page that hosts the payment channels: it knows the item being bought and is told when a
 * channel fails.
 */
public interface ProxyCallback {
    /** The item the user is buying, or null. */
    SkuItem getCurrentSkuItem();

    /** A channel could not go on: what failed, and a detail (or null). */
    void onError(String message, String detail);

    default void onError(String message) {
        onError(message, null);
    }

    default void report(String message, String detail) {
        onError(message, detail);
    }
}
