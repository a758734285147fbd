package listener;

import com.elbelix.themechange.changer.pay.billing.channel.PaymentChannel;
import com.elbelix.themechange.changer.pay.billing.model.SkuItem;

import model.PaymentChannelInfo;

/**
 * The page that hosts the payment channels: it knows the item being bought and is told when a
 * channel fails.
 */
public interface ProxyCallback {
    /** The item the user is buying, or null. */
    SkuItem getCurrentSkuItem();

    /** A channel could not go on: what failed, and a detail (or null). */
    void onError(String message, String detail);

    /**
     * Both defaults end in onError(String, String), so an implementation overrides only that one.
     */
    default void onError(String message) {
        onError(message, null);
    }

    /**
     * report is another name for onError.
     */
    default void report(String message, String detail) {
        onError(message, detail);
    }

    /**
     * The channel cannot pay for the item: the page may pay through the channel's backup channel
     * instead (source tells why). False when the page has no way to.
     */
    default boolean handleBackup(PaymentChannel channel, SkuItem skuItem, PaymentChannelInfo backup,
            PayCallback payCallback, String source) {
        // By default the page has no backup, so the caller gets false.
        return false;
    }
}
