package common;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the short names under which the measurement library logs its own events to their public
 * event names.
 */
public final class EventNameMapper {
    /**
     * Filled once by the static block below. Being public and mutable, any later put or remove
     * changes every later lookup.
     */
    public static final Map<String, String> names = new HashMap<>();

    static {
        names.put("_s", "session_start");
        names.put("_e", "user_engagement");
        names.put("_vs", "screen_view");
        names.put("_f", "first_open");
        names.put("_ae", "app_exception");
        names.put("_au", "app_update");
        names.put("_ui", "app_remove");
        names.put("_iap", "in_app_purchase");
        names.put("_nr", "notification_receive");
        names.put("_no", "notification_open");
        names.put("_nd", "notification_dismiss");
        names.put("_nf", "notification_foreground");
    }

    /**
     * Returns the public name, or null for a name that has none.
     */
    public static String mapEventName(String name) {
        // The match is exact and case-sensitive. A key not put above, null included, gives null.
        return names.get(name);
    }
}
