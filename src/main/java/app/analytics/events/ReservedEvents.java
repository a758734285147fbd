/*
 * Holds the event names the analytics library keeps for its own events, in one set so a name can
 * be checked with a single lookup.
 */
package app.analytics.events;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Event names reserved for the analytics library's own events; apps cannot log them.
 */
public final class ReservedEvents {
    /**
     * A HashSet filled once at class load; lookups are case-sensitive, so only the exact
     * lower-case names match.
     */
    public static final Set<String> names = new HashSet<>(Arrays.asList(
            "ad_activeview", "ad_click", "ad_exposure", "ad_query", "ad_reward", "adunit_exposure",
            "app_background", "app_clear_data", "app_exception", "app_remove", "app_store_refund",
            "app_store_subscription_cancel", "app_store_subscription_convert", "app_store_subscription_renew",
            "app_upgrade", "app_update", "ga_campaign", "error", "first_open", "first_visit", "in_app_purchase",
            "notification_dismiss", "notification_foreground", "notification_open", "notification_receive",
            "os_update", "session_start", "session_start_with_rollout", "user_engagement"));
}
