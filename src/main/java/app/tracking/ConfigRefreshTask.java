/*
 * Background job started by TrackerImpl.addTracker on a new thread. It stores SystemInfo.e's
 * result in the tracker's gaid field, then, holding the pendingConfigs lock, reports every queued
 * configuration through reportAppInstall and empties the queue.
 */
package app.tracking;

import com.lbe.matrix.SystemInfo;
import com.lbe.tracker.TrackerConfiguration;

public final class ConfigRefreshTask implements Runnable {
    public final TrackerImpl tracker;

    @Override
    public final void run() {
        // Set before the loop, so every report sent below carries this gaid value.
        this.tracker.gaid = SystemInfo.e(this.tracker.context);
        synchronized (this.tracker.pendingConfigs) {
            for (TrackerConfiguration configuration : this.tracker.pendingConfigs) {
                this.tracker.reportAppInstall(configuration);
            }
            this.tracker.pendingConfigs.clear();
        }
    }

    public ConfigRefreshTask(TrackerImpl trackerImpl) {
        tracker = trackerImpl;
    }
}
