package consume;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper;

import app.billing.callback.StringCallback;
import app.billing.result.Callback;

/**
 * Hands the result of consuming a purchase (its token and the response code) to the helper's
 * consume callback.
 */
public final class ConsumeListener implements ConsumeResponseListener {
    private final BillingHelper helper;

    public ConsumeListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The callback is read when the response arrives, not at construction. With none
        // registered, the result is dropped.
        StringCallback callback = helper.getConsumeCallback();
        if (callback != null) {
            // The token names which purchase was consumed. The response code tells success from
            // failure.
            callback.deliver(new Callback<>(purchaseToken, billingResult.getResponseCode()));
        }
    }
}
