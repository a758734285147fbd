/*
 * Wraps one SharedPreferences file: reads go straight to it with the caller's default, and writes
 * go through an inner Editor that collects changes until apply.
 */
package prefs;

import android.content.SharedPreferences;

import storage.KeyValueStore;

/**
 * A {@link KeyValueStore} over one SharedPreferences file; changes go through an {@link Editor}.
 */
public class PolicyStore implements KeyValueStore {
    final SharedPreferences preferences;

    public PolicyStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public class Editor {
        /**
         * Taken once, when the Editor is made, so the puts on one Editor land together at apply;
         * an Editor that is never applied changes nothing.
         */
        private final SharedPreferences.Editor editor = preferences.edit();

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        /**
         * The in-memory values change at once; the file is written in the background, with no
         * result returned.
         */
        public void apply() {
            editor.apply();
        }
    }
}
