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
        // The listener is attached before allowedEvents is assigned, so an event delivered in
        // between would read a null set.
        eventDispatcher.registerOnMeasurementEventListener(new FilteredEventListener(this));
        this.allowedEvents = new HashSet();
    }

}
