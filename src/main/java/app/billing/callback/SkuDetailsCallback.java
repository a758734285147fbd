/*
 * Declares a receiver for a Callback whose result maps String keys to SkuDetails.
 */
package app.billing.callback;

import app.billing.result.Callback;

import com.android.billingclient.api.SkuDetails;

import java.util.Map;

public interface SkuDetailsCallback {
    void deliver(Callback<Map<String, SkuDetails>> callback);
}
