package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the tracking server's upload endpoint (POST tracker/sync): takes a batch sent as
 * Base64 of the gzip of {"data": [event, ...], "#app_id": ..., "#flush_time": ...} with the
 * TA-Integration-* headers, keeps the events of a batch that passes every check in memory and
 * answers {"code":0}. A batch from an app id not listed in data/standin/tracking_apps.txt gets
 * code -2; anything malformed gets code -1 and is not kept.
 */
public final class TrackingEndpoint implements HttpHandler {
    private static final List<String> TYPES = Arrays.asList("track", "track_update", "track_overwrite",
            "user_set", "user_setOnce", "user_add", "user_del", "user_unset", "user_append");

    private final List<JSONObject> events = new ArrayList<>();

    /** The events received so far, in arrival order. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONArray data = check(exchange);
            if (data == null) {
                answer.put("code", -2).put("msg", "unknown app id");
            } else {
                synchronized (this) {
                    for (int i = 0; i < data.length(); i++) {
                        events.add(data.getJSONObject(i));
                    }
                }
                answer.put("code", 0);
            }
        } catch (Exception e) {
            try {
                answer.put("code", -1).put("msg", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
        }
        StandInServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The batch's events, or null when its app id is not registered; throws when malformed. */
    private static JSONArray check(HttpExchange exchange) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod())) {
            throw new IllegalArgumentException("POST expected");
        }
        for (String header : new String[]{"TA-Integration-Type", "TA-Integration-Version", "TA-Integration-Extra"}) {
            if (exchange.getRequestHeaders().getFirst(header) == null) {
                throw new IllegalArgumentException("missing " + header);
            }
        }
        int count = Integer.parseInt(String.valueOf(exchange.getRequestHeaders().getFirst("TA-Integration-Count")));
        byte[] gzip = Base64.getDecoder().decode(StandInServer.readBody(exchange));
        String json;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject batch = new JSONObject(json);
        batch.getLong("#flush_time");
        JSONArray data = batch.getJSONArray("data");
        if (data.length() != count) {
            throw new IllegalArgumentException("TA-Integration-Count " + count + " but " + data.length() + " events");
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        timeFormat.setLenient(false);
        for (int i = 0; i < data.length(); i++) {
            JSONObject event = data.getJSONObject(i);
            String type = event.getString("#type");
            if (!TYPES.contains(type)) {
                throw new IllegalArgumentException("unknown #type " + type);
            }
            if (type.startsWith("track") && event.getString("#event_name").isEmpty()) {
                throw new IllegalArgumentException("empty #event_name");
            }
            if (event.optString("#distinct_id").isEmpty() && event.optString("#account_id").isEmpty()) {
                throw new IllegalArgumentException("#distinct_id or #account_id required");
            }
            try {
                timeFormat.parse(event.getString("#time"));
            } catch (ParseException e) {
                throw new IllegalArgumentException("bad #time " + event.getString("#time"));
            }
            if (event.has("properties")) {
                event.getJSONObject("properties");
            }
        }
        List<String> apps = Arrays.asList(StandInServer.data("tracking_apps.txt").split("\\s+"));
        return apps.contains(batch.getString("#app_id")) ? data : null;
    }
}
