package payconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import analytics.Analytics;
import analytics.EventNameMapper;

/**
 * The payment SDK's event tracker: each event goes to the app's event logger and to the payment
 * hub's listeners; an event logged without parameters carries the common payment parameters.
 */
public final class IConfigReport {
    private final Context context;

    public IConfigReport(Context context) {
        this.context = context;
    }

    public void logEvent(String name) {
        Map<String, Object> params = new HashMap<>();
        // commonParams is shared across threads; copying it under its lock keeps a concurrent
        // change from breaking the copy.
        synchronized (Analytics.commonParams) {
            params.putAll(Analytics.commonParams);
        }
        logEvent(name, params);
    }

    /** Counts one more of the event: it is logged with the common payment parameters. */
    public void countEvent(String name) {
        logEvent(name);
    }

    public void logEvent(String name, Map<String, ?> params) {
        EventNameMapper.logEvent(name, params, context);
        // All listeners share one copy, not the caller's own map; a null map stays null.
        Map<String, Object> copy = params == null ? null : new HashMap<>(params);
        for (Analytics.Listener listener : Analytics.listeners) {
            listener.onEvent(name, (Map) copy);
        }
    }
}
