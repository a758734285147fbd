/*
 * Process-wide singleton tied to the application context that caches one PolicyStore per
 * SharedPreferences name. get creates or replaces the registry with double-checked locking on a
 * volatile field. getStore creates each store on first use under the registry's lock. The default
 * store uses the name packageName + "_preferences".
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import prefs.PolicyStore;

/**
 * The process-wide registry of the app's key-value stores: one {@link PolicyStore} per
 * SharedPreferences name, and a default store that the remote policy writes and the app reads.
 */
public final class ComponentRegistry {
    private static volatile ComponentRegistry instance;

    private final Context context;
    private final Map<String, PolicyStore> stores = new HashMap<>();

    private ComponentRegistry(Context context) {
        this.context = context;
    }

    public static ComponentRegistry get(Context context) {
        Context appContext = context.getApplicationContext();
        // The volatile field is read once into a local, so the checks and the return all see the
        // same registry.
        ComponentRegistry registry = instance;
        // Compared by identity: a different application context replaces the registry, and with it
        // every cached store.
        if (registry == null || registry.context != appContext) {
            synchronized (ComponentRegistry.class) {
                registry = instance;
                if (registry == null || registry.context != appContext) {
                    registry = instance = new ComponentRegistry(appContext);
                }
            }
        }
        return registry;
    }

    /**
     * Synchronized because the HashMap is not thread-safe, and so that two threads asking for one
     * name get the same PolicyStore.
     */
    public synchronized KeyValueStore getStore(String name) {
        PolicyStore store = stores.get(name);
        if (store == null) {
            store = new PolicyStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
            stores.put(name, store);
        }
        return store;
    }

    public KeyValueStore getDefaultStore() {
        // For a package a.b this is "a.b_preferences", the same file that the platform's default
        // shared preferences use.
        return getStore(context.getPackageName() + "_preferences");
    }

    public SharedPreferences getPreferences() {
        // The cast holds because getStore only ever creates PolicyStore objects.
        return ((PolicyStore) getDefaultStore()).getPreferences();
    }
}
