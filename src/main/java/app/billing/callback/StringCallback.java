/*
 * Declares a receiver for a Callback whose result type is String.
 */
package app.billing.callback;

import app.billing.result.Callback;

public interface StringCallback {
    void deliver(Callback<String> callback);
}
