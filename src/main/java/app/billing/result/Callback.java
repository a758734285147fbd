package app.billing.result;

import com.android.billingclient.api.BillingClient;

/**
 * A Play Billing answer: its response code and, when there is one, its data.
 */
public final class Callback<T> {
    public final T data;
    public final int responseCode;

    /**
     * data is null here, so callers check the code before reading data.
     */
    public Callback(int responseCode) {
        this(null, responseCode);
    }

    public Callback(T data, int responseCode) {
        this.data = data;
        this.responseCode = responseCode;
    }

    public boolean isSuccess() {
        // Only BillingResponseCode.OK counts; every other code, user cancel included, is a
        // failure.
        return responseCode == BillingClient.BillingResponseCode.OK;
    }
}
