/*
 * Declares a receiver for a Callback whose result maps String keys to PurchaseHistoryRecord
 * values.
 */
package app.billing.callback;

import app.billing.result.Callback;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.Map;

public interface PurchaseHistoryCallback {
    void deliver(Callback<Map<String, PurchaseHistoryRecord>> callback);
}
