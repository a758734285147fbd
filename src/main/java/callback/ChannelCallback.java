package callback;

import app.model.Group;

/**
 * Told the payment channel list (the server's last good answer, or null when there is none).
 */
public interface ChannelCallback {
    /**
     * group may be null, so it must be checked before reading.
     */
    void onChannelsLoaded(Group group);
}
