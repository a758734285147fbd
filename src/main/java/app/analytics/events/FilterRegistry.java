package app.analytics.events;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;

import com.google.firebase.analytics.connector.AnalyticsConnector.AnalyticsConnectorListener;

/**
 * Registers a filtering listener on the dispatcher for its whole lifetime and holds the names
 * allowed through.
 */
public final class FilterRegistry {
    public final AnalyticsConnectorListener sink;
    public final HashSet allowedEvents;

    public FilterRegistry(AppMeasurementSdk eventDispatcher, AnalyticsConnectorListener sink) {
        super();
        this.sink = sink;
        // allowedEvents is assigned before the listener is attached, so an event delivered at
        // once finds the set.
        this.allowedEvents = new HashSet();
        eventDispatcher.registerOnMeasurementEventListener(new FilteredEventListener(this));
    }

}
