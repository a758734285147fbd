package paycallback;

import android.os.Bundle;

import com.elbelix.themechange.changer.pay.billing.ui.intent.IntentPaymentActivity;

import analytics.PaymentEvents;
import reactive.ValueConsumer;

/**
 * Type 0: the intent page's order could not be created (the error is logged with the payment
 * bundle) and the page says so.
 */
public final class OrderFailCallback implements ValueConsumer {
    public final IntentPaymentActivity activity;
    public final Bundle bundle;
    public final int type;

    public OrderFailCallback(IntentPaymentActivity activity, Bundle bundle, int type) {
        this.activity = activity;
        this.bundle = bundle;
        this.type = type;
    }

    @Override
    public void accept(Object error) {
        // Only type 0 is handled; any other type takes the error without logging or showing
        // anything.
        if (type == 0) {
            // String.valueOf turns a null error into "null", so the log always gets a text.
            PaymentEvents.logCreateOrder("failed", bundle, "create order failed", String.valueOf(error));
            activity.showCreateOrderFailedDialog();
        }
    }
}
