/*
 * Declares a listener that is handed a Callback of any result type and is separately told to
 * finish.
 */
package app.billing.callback;

import app.billing.result.Callback;

public interface LoadCallback {
    void deliver(Callback<?> callback);

    void finish();
}
