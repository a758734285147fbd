package storage;

/**
 * A named key-value store of the app, kept in SharedPreferences (see {@link prefs.PolicyStore}).
 */
public interface KeyValueStore {
    /**
     * defValue comes back when the key is not set.
     */
    boolean getBoolean(String key, boolean defValue);

    long getLong(String key, long defValue);
}
