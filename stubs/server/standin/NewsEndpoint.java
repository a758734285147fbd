package standin;

import app.proto.DeviceBatch;
import app.proto.DeviceInfo;
import app.proto.EmptyReply;
import app.proto.EmptyRequest;
import app.proto.EmptyResponse;
import app.proto.MetricBatch;
import app.proto.MetricRecord;
import app.proto.UsageStats;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import request.ClientInfoRequest;

/**
 * Stand-in for the news server: the app's protobuf-nano messages over HTTP POST, the news and the
 * in-app notifications of data/news.json.
 * <ul>
 * <li>tool-api/news/get_news (empty message): every news item as a MetricBatch of MetricRecords
 * (timeMillis = id, label = title, source, channel = author, unit = time text, host = page URL,
 * extra = image URL or "" without an image, durationMillis = template id), total = the time the
 * batch expires (now + news_ttl_minutes).</li>
 * <li>tool-api/news/report (UsageStats firstSeen = news id, lastSeen = template id, count = action):
 * kept in {@link #reports}; 404 for a news id or template id that data/news.json does not have.</li>
 * <li>tool-api/update-client-info (request.ClientInfoRequest): the client is kept in
 * {@link #clients} by its push token; 400 without a token.</li>
 * <li>tool-api/get-notification (empty message): a DeviceBatch with one DeviceInfo per notification
 * and client token it is for (its own token, else every known client's): timeMillis = id,
 * name = title, token, enabled = the app version code it targets; total = now +
 * notification_ttl_minutes.</li>
 * <li>GET news/page/ID: the news page (HTML); GET news/image/ID.png: its placeholder image, one
 * colour.</li>
 * </ul>
 * While {@link #refuse} is set, the four tool-api endpoints answer 503.
 */
public final class NewsEndpoint {
    private static final String PROTOBUF = "application/x-protobuf";

    /** The reports received, in order. */
    public final List<UsageStats> reports = new CopyOnWriteArrayList<>();
    /** The clients that sent their info, by push token. */
    public final Map<String, ClientInfoRequest> clients = new ConcurrentHashMap<>();
    /** While set, the tool-api endpoints refuse with 503. */
    public volatile boolean refuse;

    void register(HttpServer http) {
        http.createContext("/tool-api/news/get_news", this::getNews);
        http.createContext("/tool-api/news/report", this::report);
        http.createContext("/tool-api/update-client-info", this::updateClientInfo);
        http.createContext("/tool-api/get-notification", this::getNotification);
        http.createContext("/news/", this::content);
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(StandInServer.data("news.json")).getAsJsonObject();
    }

    private static String baseUrl(HttpExchange exchange) {
        InetSocketAddress address = exchange.getLocalAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    private static long expiry(JsonObject data, String ttlKey) {
        return System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(data.get(ttlKey).getAsLong());
    }

    /** Reads the request body into the message; false (after answering 400) when it does not parse. */
    private boolean read(HttpExchange exchange, MessageNano message) throws IOException {
        if (refuse) {
            StandInServer.send(exchange, 503, "text/plain", new byte[0]);
            return false;
        }
        try {
            MessageNano.mergeFrom(message, StandInServer.readBody(exchange));
            return true;
        } catch (InvalidProtocolBufferNanoException e) {
            StandInServer.send(exchange, 400, "text/plain", new byte[0]);
            return false;
        }
    }

    private static void answer(HttpExchange exchange, MessageNano message) throws IOException {
        StandInServer.send(exchange, 200, PROTOBUF, MessageNano.toByteArray(message));
    }

    private void getNews(HttpExchange exchange) throws IOException {
        if (!read(exchange, new EmptyResponse())) {
            return;
        }
        JsonObject data = data();
        String base = baseUrl(exchange);
        List<MetricRecord> records = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject news = element.getAsJsonObject();
            MetricRecord record = new MetricRecord();
            record.timeMillis = news.get("id").getAsLong();
            record.label = news.get("title").getAsString();
            record.source = news.get("source").getAsString();
            record.channel = news.get("author").getAsString();
            record.unit = news.get("time").getAsString();
            record.host = base + "news/page/" + record.timeMillis;
            record.extra = news.has("image") ? base + "news/image/" + record.timeMillis + ".png" : "";
            record.durationMillis = news.get("template").getAsLong();
            records.add(record);
        }
        MetricBatch batch = new MetricBatch();
        batch.items = records.toArray(new MetricRecord[0]);
        batch.total = expiry(data, "news_ttl_minutes");
        answer(exchange, batch);
    }

    private void report(HttpExchange exchange) throws IOException {
        UsageStats report = new UsageStats();
        if (!read(exchange, report)) {
            return;
        }
        JsonObject news = find(data().getAsJsonArray("news"), report.firstSeen);
        if (news == null || news.get("template").getAsLong() != report.lastSeen) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        reports.add(report);
        answer(exchange, new EmptyRequest());
    }

    private void updateClientInfo(HttpExchange exchange) throws IOException {
        ClientInfoRequest client = new ClientInfoRequest();
        if (!read(exchange, client)) {
            return;
        }
        if (client.fcmToken.isEmpty()) {
            StandInServer.send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        clients.put(client.fcmToken, client);
        answer(exchange, new EmptyResponse());
    }

    private void getNotification(HttpExchange exchange) throws IOException {
        if (!read(exchange, new EmptyReply())) {
            return;
        }
        JsonObject data = data();
        List<DeviceInfo> entries = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("notifications")) {
            JsonObject notification = element.getAsJsonObject();
            Iterable<String> tokens = notification.has("token")
                    ? Collections.singletonList(notification.get("token").getAsString()) : clients.keySet();
            for (String token : tokens) {
                DeviceInfo entry = new DeviceInfo();
                entry.timeMillis = notification.get("id").getAsLong();
                entry.name = notification.get("title").getAsString();
                entry.token = token;
                entry.enabled = notification.get("version").getAsLong();
                entries.add(entry);
            }
        }
        DeviceBatch batch = new DeviceBatch();
        batch.devices = entries.toArray(new DeviceInfo[0]);
        batch.total = expiry(data, "notification_ttl_minutes");
        answer(exchange, batch);
    }

    /** GET news/page/ID and news/image/ID.png. */
    private void content(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean image = path.startsWith("/news/image/") && path.endsWith(".png");
        JsonObject news = null;
        try {
            String id = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
            if (image || path.startsWith("/news/page/")) {
                news = find(data().getAsJsonArray("news"), Long.parseLong(id));
            }
        } catch (NumberFormatException e) {
            // not a news id: answered 404 below
        }
        if (news == null || (image && !news.has("image"))) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        } else if (image) {
            BufferedImage png = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = png.createGraphics();
            graphics.setColor(Color.decode(news.get("image").getAsString()));
            graphics.fillRect(0, 0, png.getWidth(), png.getHeight());
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(png, "png", out);
            StandInServer.send(exchange, 200, "image/png", out.toByteArray());
        } else {
            String html = "<html><body><h1>" + news.get("title").getAsString() + "</h1><p>"
                    + news.get("source").getAsString() + " · " + news.get("author").getAsString() + " · "
                    + news.get("time").getAsString() + "</p></body></html>";
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject find(JsonArray items, long id) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
