package com.lbe.policy;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the LBE policy SDK's client configuration: the policy server URL, the headers every policy
 * request carries, the request timeout and the listener told of each applied policy update. Built with
 * {@link PolicyConfigBuilder}; only the members the app calls.
 */
public final class PolicyConfig {
    /** Told on the main thread after a policy update was applied. */
    public interface PolicyListener {
        void onPolicyUpdated();
    }

    public final String serverUrl;
    /** The request headers; the app may add to them later (a refresh then sends them). */
    public final Map<String, String> headers;
    public final long timeoutMillis;
    public final PolicyListener listener;

    public PolicyConfig(PolicyConfigBuilder builder) {
        serverUrl = builder.serverUrl;
        headers = new ConcurrentHashMap<>(builder.headers);
        timeoutMillis = builder.timeoutMillis;
        listener = builder.listener;
    }

    public static final class PolicyConfigBuilder {
        public String serverUrl;
        public boolean reportEnabled;
        public long timeoutMillis;
        public PolicyListener listener;
        final Map<String, String> headers = new LinkedHashMap<>();

        public PolicyConfigBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
