/*
 * Sends named events to the tracker that ChromePackageCache returns for a context, falling back to
 * the app's context from ThemeApp.accessor when given null. Every overload ends in the
 * three-argument logEvent, which copies the parameters into a fresh map before reporting.
 */
package analytics;

import android.content.Context;

import com.elbelix.themechange.changer.ThemeApp;

import java.util.HashMap;
import java.util.Map;

import y5.ChromePackageCache;

/**
 * The app's event logger: each event, with its parameters, goes to the tracker of the given context
 * (the app's when none is given).
 */
public final class EventNameMapper {
    private EventNameMapper() {
    }

    public static void logEvent(String name, Map<String, ?> params, Context context) {
        // A fresh mutable map means the caller's map, which may be read-only or narrower in value
        // type, is never handed to the tracker; null parameters give an empty map.
        Map<String, Object> properties = new HashMap<>();
        if (params != null) {
            properties.putAll(params);
        }
        ChromePackageCache.getTracker(context != null ? context : ThemeApp.accessor.getContext()).reportEvent(name, properties);
    }

    public static void logEvent(String name, Context context) {
        // No parameters: reported with an empty map.
        logEvent(name, null, context);
    }

    public static void logEvent(String name, String key, Object value, Context context) {
        // One pair; a null key or value goes in as given, since HashMap allows both.
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        logEvent(name, params, context);
    }

    /**
     * The same as logEvent under another name; report and track below are too.
     */
    public static void logEventParams(String name, Map<String, ?> params, Context context) {
        logEvent(name, params, context);
    }

    public static void logEventWithParam(String name, String key, Object value, Context context) {
        logEvent(name, key, value, context);
    }

    public static void report(String name, Map<String, ?> params, Context context) {
        logEvent(name, params, context);
    }

    public static void track(String name, Map<String, ?> params, Context context) {
        logEvent(name, params, context);
    }
}
