package purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper;

import java.util.List;
import java.util.Map;

import app.billing.callback.PurchaseCallback;
import app.billing.result.Callback;

/**
 * The Play Billing purchase listener: a completed purchase flow hands the purchases whose signature
 * checks out (keyed by their first sku) to the helper's purchase callback; a failed one only its
 * response code.
 */
public final class PurchaseUpdateHandler implements PurchasesUpdatedListener {
    private final BillingHelper helper;

    public PurchaseUpdateHandler(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PurchaseCallback callback = helper.getPurchaseCallback();
        // With no purchase callback set, the update is dropped.
        if (callback == null) {
            return;
        }
        int code = billingResult.getResponseCode();
        // Purchases are verified only on OK; every other code, user cancel included, passes a null
        // map.
        Map<String, Purchase> verified = code == BillingClient.BillingResponseCode.OK ? helper.verifyPurchases(purchases) : null;
        // The response code always goes along, so the callback can tell a cancel from an error.
        callback.deliver(new Callback<>(verified, code));
    }
}
