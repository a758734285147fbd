package appinfo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import prefs.PolicyStore;
import storage.ComponentRegistry;

/**
 * Per-install values of the app: the time of first use and a unique install id, both kept from
 * the first launch on.
 */
public final class AppInfoHelper {
    public static long firstUseTime;
    public static String uniqueId;

    private AppInfoHelper() {
    }

    /** Loads the values, or records them on the first launch; later calls do nothing. */
    public static synchronized void init(Context context) {
        // uniqueId doubles as the loaded flag. It is non-null after the first call returns.
        if (uniqueId != null) {
            return;
        }
        SharedPreferences preferences = ((PolicyStore) ComponentRegistry.get(context).getStore("app_info")).getPreferences();
        firstUseTime = preferences.getLong("first_use_time", 0L);
        uniqueId = preferences.getString("unique_id", null);
        // No stored id means this is the first launch. The time and the id are written in one
        // edit.
        if (uniqueId == null) {
            firstUseTime = System.currentTimeMillis();
            uniqueId = UUID.randomUUID().toString();
            preferences.edit().putLong("first_use_time", firstUseTime).putString("unique_id", uniqueId).apply();
        }
    }

    /** The user's group (0-99), fixed per install by its unique id. */
    public static int getUserGroupId(Context context) {
        init(context);
        // Masking the sign bit keeps the remainder from 0 to 99. For example, a hash of -7 gives
        // 2147483641 % 100 = 41.
        return (uniqueId.hashCode() & Integer.MAX_VALUE) % 100;
    }
}
