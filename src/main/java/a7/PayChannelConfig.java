package a7;

import com.elbelix.themechange.changer.pay.billing.channel.PaymentChannel;

/**
 * The payment channel chosen on the payment page: the channel's hash (what the pay button matches
 * the page's channels by) and the channel.
 */
public final class PayChannelConfig {
    public final int channelHash;
    public final PaymentChannel channel;

    public PayChannelConfig(PaymentChannel channel) {
        // The hash is taken once here; the page's adapter flags the row whose channel has the same
        // hash.
        this.channelHash = channel.hashCode();
        this.channel = channel;
    }
}
