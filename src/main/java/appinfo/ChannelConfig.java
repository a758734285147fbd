package appinfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's channel values, in memory: the distribution channel ("key_channel") and the
 * tracker's distinct id ("key_distinct_id").
 */
public final class ChannelConfig {
    /**
     * Threads may read and write this map without locking. A null key or value throws.
     */
    public static final Map<String, String> params = new ConcurrentHashMap<>();

    private ChannelConfig() {
    }
}
