package app.analytics.events;

import dispatch.EventDispatcher;

import connector.AnalyticsConnector.AnalyticsTarget;

public final class RecorderRegistry {
    public final AnalyticsTarget sink;

    /**
     * The listener keeps a reference to this registry, so it lives as long as the dispatcher does.
     */
    public RecorderRegistry(EventDispatcher eventDispatcher, AnalyticsTarget sink) {
        this.sink = sink;
        eventDispatcher.addListener(new RecorderListener(this));
    }
}
