package tracking;

import analytics.sync.ThinkingDataTracker;

/**
 * Base of the event sender; holds the one {@link ThinkingDataTracker} of the process, created
 * lazily by its first user.
 */
public abstract class AbstractTracker {
    /**
     * Volatile so a tracker set on one thread is seen by all others.
     */
    public static volatile ThinkingDataTracker instance;
}
