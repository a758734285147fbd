package app.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.lbe.policy.PolicyConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import policy.ui.PolicyManager;
import storage.ComponentRegistry;

/**
 * The remote policy client. It asks the config's server for the policy (a GET with the config's headers and
 * timeout) on its own thread, stores the values the app reads from its preferences, keeps the policy version
 * (low 32 bits the version, high 32 bits the group) and tells the config's listener of each applied update.
 * A refused or failed request leaves the previous policy in place.
 */
public class PolicyService extends PolicyManager {
    static final String KEY_POLICY_VERSION = "key_policy_version";

    public PolicyConfig config;
    public final Handler worker;
    private final SharedPreferences preferences;
    private volatile long version;

    public PolicyService(Context context, PolicyConfig config) {
        this.config = config;
        preferences = ComponentRegistry.get(context).getPreferences();
        // Starts from the stored version, so after a restart an answer with the same version and
        // group is not applied again.
        version = preferences.getLong(KEY_POLICY_VERSION, 0L);
        HandlerThread thread = new HandlerThread("policy");
        thread.start();
        worker = new Handler(thread.getLooper());
        // The first request is queued at once. It runs on the policy thread, never on the
        // caller's.
        update();
    }

    @Override
    public long getPolicyVersion() {
        return version;
    }

    /** Asks the server for the policy with the current config. */
    void update() {
        worker.post(() -> {
            try {
                // A refused status, a timeout, a read error or a malformed answer is logged, and
                // the stored policy stays as it was.
                apply(fetch(config));
            } catch (IOException | JSONException e) {
                Log.w("PolicyService", "policy not updated", e);
            }
        });
    }

    private static String fetch(PolicyConfig config) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(config.serverUrl).openConnection();
        // The same limit bounds connecting and each read.
        connection.setConnectTimeout((int) config.timeoutMillis);
        connection.setReadTimeout((int) config.timeoutMillis);
        for (Map.Entry<String, String> header : config.headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try {
            int status = connection.getResponseCode();
            // Any status other than 200 is treated as a failure, including other 2xx codes.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("policy server answered " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, count);
                }
            }
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            // Runs whether the body was read or an exception was thrown.
            connection.disconnect();
        }
    }

    /**
     * Applies a policy ({"version", "group", "policy": {the app's keys}}) whose version or group differs from
     * the kept one; the listener hears of it on the main thread.
     */
    public synchronized void apply(String answer) throws JSONException {
        JSONObject json = new JSONObject(answer);
        // For example, group 3 and version 7 give 3 << 32 | 7 = 0x0000000300000007. Only the low
        // 32 bits of the version are kept.
        long newVersion = json.getLong("group") << 32 | (json.getLong("version") & 0xffffffffL);
        // An unchanged version and group returns before the policy object is read.
        if (newVersion == version) {
            return;
        }
        // Each value is read before apply() runs. A missing or mistyped key throws first, so
        // nothing is stored.
        JSONObject values = json.getJSONObject("policy");
        JSONArray blackList = values.getJSONArray("key_event_black_list");
        Set<String> events = new HashSet<>();
        for (int i = 0; i < blackList.length(); i++) {
            events.add(blackList.getString(i));
        }
        preferences.edit()
                .putStringSet("key_event_black_list", events)
                .putBoolean("key_pause_lazarus", values.getBoolean("key_pause_lazarus"))
                .putLong("key_active_alarm_interval", values.getLong("key_active_alarm_interval"))
                .putBoolean("key_is_verify", values.getBoolean("key_is_verify"))
                .putLong(KEY_POLICY_VERSION, newVersion)
                .apply();
        // Set only after the values are in the preferences, so getPolicyVersion never reports a
        // version whose values are absent.
        version = newVersion;
        PolicyConfig.PolicyListener listener = config.listener;
        if (listener != null) {
            // The listener runs on the main thread, never on the policy thread.
            new Handler(Looper.getMainLooper()).post(listener::onPolicyUpdated);
        }
    }
}
