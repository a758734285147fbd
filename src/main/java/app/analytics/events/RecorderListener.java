/*
 * Relays each Measurement event to the registry's sink as message type 3 with its name, timestamp
 * and params. Events are skipped when the first argument is null or "crash", or when the name is
 * in ReservedEvents.names.
 */
package app.analytics.events;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class RecorderListener implements AppMeasurementSdk.OnEventListener {
    public final RecorderRegistry registry;

    public RecorderListener(RecorderRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final void onEvent(String event, String name, Bundle params, long timestamp) {
        if (event != null && !event.equals("crash") && !ReservedEvents.names.contains(name)) {
            Bundle payload = new Bundle();
            payload.putString("name", name);
            payload.putLong("timestampInMillis", timestamp);
            payload.putBundle("params", params);
            registry.sink.onMessageTriggered(3, payload);
        }
    }
}
