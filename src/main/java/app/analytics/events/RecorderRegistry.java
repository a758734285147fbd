/*
 * Stores the sink first, then registers a RecorderListener that reads it, so the listener always
 * finds the sink set.
 */
package app.analytics.events;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener;

public final class RecorderRegistry {
    public final AnalyticsConnectorListener sink;

    public RecorderRegistry(AppMeasurementSdk eventDispatcher, AnalyticsConnectorListener sink) {
        this.sink = sink;
        eventDispatcher.registerOnMeasurementEventListener(new RecorderListener(this));
    }
}
