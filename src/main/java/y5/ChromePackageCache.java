package y5;

import android.content.Context;

import api.Tracker;
import app.tracking.TrackerImpl;

/**
 * Hands out the process-wide {@link Tracker}.
 */
public final class ChromePackageCache {
    private static TrackerImpl tracker;

    private ChromePackageCache() {
    }

    /**
     * Synchronized so concurrent first callers share one tracker; the application context keeps no
     * activity alive.
     */
    public static synchronized Tracker getTracker(Context context) {
        Context appContext = context.getApplicationContext();
        // One tracker per application; a new application (as in tests) gets its own.
        if (tracker == null || tracker.context != appContext) {
            tracker = new TrackerImpl(appContext);
        }
        return tracker;
    }
}
