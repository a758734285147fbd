package com.lbe.attribute;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the LBE attribution SDK's AttributionHelper. Once per process it asks the check-alive-state URL
 * whether attribution runs for this app ({"pkg_name"} -> {"alive"}); if so it asks the attribution URL
 * ({"pkg_name", "install_time"} -> the attribution fields), keeps the answer for
 * {@link AttributionManager#getAttributionInfo} and hands it to the listener on the main thread.
 */
public final class AttributionHelper {
    /** Hears of the attribution answer. */
    public interface Listener {
        void onAttributionInfo(AttributionManager.AttributionInfo info);
    }

    private static AttributionHelper instance;

    public final Handler worker;

    private AttributionHelper(Context context, String checkAliveStateUrl, String attributionUrl, Listener listener) {
        HandlerThread thread = new HandlerThread("attribution");
        thread.start();
        worker = new Handler(thread.getLooper());
        worker.post(() -> {
            try {
                JSONObject request = new JSONObject().put("pkg_name", context.getPackageName());
                if (!post(checkAliveStateUrl, request).getBoolean("alive")) {
                    return;
                }
                request.put("install_time", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).firstInstallTime);
                JSONObject answer = post(attributionUrl, request);
                AttributionManager.keep(context, answer);
                AttributionManager.AttributionInfo info = new AttributionManager.AttributionInfo(answer);
                new Handler(Looper.getMainLooper()).post(() -> listener.onAttributionInfo(info));
            } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
                Log.w("AttributionHelper", "no attribution", e);
            }
        });
    }

    public static synchronized AttributionHelper getInstance(Context context, String checkAliveStateUrl,
                                                             String attributionUrl, Listener listener) {
        if (instance == null) {
            instance = new AttributionHelper(context.getApplicationContext(), checkAliveStateUrl, attributionUrl, listener);
        }
        return instance;
    }

    private static JSONObject post(String url, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
