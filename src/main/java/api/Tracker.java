package api;

import com.lbe.tracker.TrackerConfiguration;

import java.util.Map;
import java.util.Set;

/**
 * The app's event tracker: reports events, filters event names out, and registers the
 * configurations that start the upload to the tracking server.
 */
public interface Tracker {
    void reportEvent(String eventName, Map<String, Object> properties);

    void setEventFilter(Set<String> eventNames);

    void addTracker(TrackerConfiguration configuration);
}
