package cn.thinkingdata.tga.javasdk;

import java.util.Map;

/**
 * Stand-in for the ThinkingData consumer that {@link ThinkingDataAnalytics} hands every event to
 * (see ThinkingDataAnalytics for why the served SDK is not used).
 */
public abstract class Consumer {
    public abstract void add(Map<String, Object> event);
}
