package cn.thinkingdata.tga.javasdk;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cn.thinkingdata.tga.javasdk.exception.InvalidArgumentException;

/**
 * Stand-in for the ThinkingData analytics client in the form the app calls it (track(name,
 * properties), setUserProperties, setInitialUserProperties over a {@link Consumer}). The
 * Java SDK a registry serves (cn.thinkingdata:thinkingdatasdk) has another API under this same
 * class name (track(account, distinct, event, properties), user_set, user_setOnce, a Consumer
 * interface), so it cannot be used. Each call becomes one event map handed to the consumer:
 * "#type", "#time" (the properties' "#time" if given, else now), "#event_name" for track, and
 * "properties".
 */
public class ThinkingDataAnalytics {
    private final Consumer consumer;

    public ThinkingDataAnalytics(Consumer consumer) {
        this.consumer = consumer;
    }

    public void track(String eventName, Map<String, Object> properties) throws InvalidArgumentException {
        if (eventName == null || eventName.isEmpty()) {
            throw new InvalidArgumentException("The event name must be provided.");
        }
        add("track", eventName, properties);
    }

    public void setUserProperties(Map<String, Object> properties) throws InvalidArgumentException {
        add("user_set", null, properties);
    }

    public void setInitialUserProperties(Map<String, Object> properties) throws InvalidArgumentException {
        add("user_setOnce", null, properties);
    }

    private void add(String type, String eventName, Map<String, Object> properties) {
        Map<String, Object> eventProperties = new HashMap<>(properties);
        Object time = eventProperties.remove("#time");
        Map<String, Object> event = new HashMap<>();
        event.put("#type", type);
        event.put("#time", time instanceof Date ? time : new Date());
        if (eventName != null) {
            event.put("#event_name", eventName);
        }
        event.put("properties", eventProperties);
        consumer.add(event);
    }
}
