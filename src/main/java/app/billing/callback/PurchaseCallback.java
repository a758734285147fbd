/*
 * Declares a receiver for a Callback whose result maps String keys to Purchase objects.
 */
package app.billing.callback;

import app.billing.result.Callback;

import com.android.billingclient.api.Purchase;

import java.util.Map;

public interface PurchaseCallback {
    void deliver(Callback<Map<String, Purchase>> callback);
}
