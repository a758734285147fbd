package paycallback;

import android.text.TextUtils;

import com.elbelix.themechange.changer.pay.billing.channel.PaymentRestore;
import com.elbelix.themechange.changer.pay.billing.ui.intent.IntentPaymentActivity;

import analytics.Analytics;
import analytics.PaymentEvents;
import app.model.Session2;
import reactive.ValueConsumer;

/**
 * The payment server's answer on the intent page's order confirmation: a confirmed payment
 * (status 1, "TXN_SUCCESS") updates the account and shows success; anything else shows the payment
 * pending and keeps the order waiting. The server's order detail goes to the result shown.
 */
public final class ConfirmOrderSuccessCallback implements ValueConsumer {
    public final IntentPaymentActivity activity;

    public ConfirmOrderSuccessCallback(IntentPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object response) {
        // A null answer counts as pending; an answer of another type throws.
        Session2 session = (Session2) response;
        // Both must match: count 1 with any other name is still pending.
        boolean success = session != null && session.count == 1 && TextUtils.equals(session.name, "TXN_SUCCESS");
        String result = success ? "success" : "pending";
        if (success && session.account != null) {
            Analytics.INSTANCE.updateAccount(session.account);
        }
        // Without the payment bundle, nothing is logged and the order is neither removed nor kept,
        // but the result is still shown.
        if (activity.extraData != null) {
            activity.extraData.putString("from", "paymentVerify");
            PaymentEvents.logVerifyResult(result, session == null ? null : session.name, null, activity.extraData);
            if (success) {
                // A confirmed order is removed so it is not restored again; any other answer keeps
                // it waiting for a later check.
                PaymentRestore.Companion.getInstance().remove(activity.extraData);
            } else {
                PaymentRestore.Companion.getInstance().restore(activity.extraData);
            }
        }
        // With no answer, the name and config shown are null.
        activity.showResult(result, session == null ? null : session.name, session == null ? null : session.config);
    }
}
