/*
 * Turns a Play Billing purchase history answer into a map from each record's first sku to the
 * record, and delivers it with the answer's response code to the history callback BillingHelper
 * holds at that moment.
 */
package androidx.activity.result;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.billing.callback.PurchaseHistoryCallback;
import app.billing.result.Callback;

/**
 * BillingHelper's purchase history listener: the records, keyed by their first sku, go to the
 * helper's history callback.
 */
public final class PurchaseHistoryListener implements PurchaseHistoryResponseListener {
    private final BillingHelper helper;

    public PurchaseHistoryListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        PurchaseHistoryCallback callback = helper.getHistoryCallback();
        // With no callback held, no one is waiting and the answer is dropped.
        if (callback == null) {
            return;
        }
        Map<String, PurchaseHistoryRecord> records = new HashMap<>();
        // A null list still delivers an empty map with the response code, so a failed query
        // reaches the callback too.
        if (list != null) {
            for (PurchaseHistoryRecord record : list) {
                // Records without skus are skipped; when two records share a first sku, the later
                // one in list order stays.
                if (!record.getSkus().isEmpty()) {
                    records.put(record.getSkus().get(0), record);
                }
            }
        }
        callback.deliver(new Callback<>(records, billingResult.getResponseCode()));
    }
}
