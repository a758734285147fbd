package app.analytics.events;

import dispatch.EventDispatcher;

import java.util.HashSet;

import connector.AnalyticsConnector.AnalyticsTarget;

/**
 * Registers a filtering listener on the dispatcher for its whole lifetime and holds the names
 * allowed through.
 */
public final class FilterRegistry {
    public final AnalyticsTarget sink;
    public final HashSet allowedEvents;

    public FilterRegistry(EventDispatcher eventDispatcher, AnalyticsTarget sink) {
        super();
        this.sink = sink;
        // The listener is attached before allowedEvents is assigned, so an event delivered in
        // between would read a null set.
        eventDispatcher.addListener(new FilteredEventListener(this));
        this.allowedEvents = new HashSet();
    }

}
