package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import app.proto2.AppDetail;
import app.proto2.CountValue;
import app.proto2.Counters;
import app.proto2.EmptyMessage;
import app.proto2.Item;
import app.proto2.ItemList;
import app.proto2.Label;
import app.proto2.LabelList;
import app.proto2.LongPair;
import app.proto2.LongValue;
import app.proto2.Metrics;
import app.proto2.Profile;
import app.proto2.ProfileList;
import app.proto2.Record;
import app.proto2.Settings2;
import app.proto2.TextPair;

/**
 * Stand-in for the theme server (POST tool-api/theme/..., the app's protobuf-nano messages) and the host of
 * its images (GET images/NAME.png, a small PNG of the colour data/catalogue.json gives NAME), from
 * data/catalogue.json. The account is the request's pkgName header.
 * <ul>
 * <li>theme-list CountValue (page, from 1) → ProfileList: that page of themes, flag = more pages follow.</li>
 * <li>icon-list LongValue (theme id) → ItemList: one Item per icon (id = position from 1, name = label,
 * label = image URL); 404 for an unknown theme.</li>
 * <li>widget-types EmptyMessage → LabelList (key = type key, value = name).</li>
 * <li>widget-list Record (label = type key, timestamp = page) → Settings2: that page of the type's widgets
 * of all themes, enabled = more pages follow.</li>
 * <li>report LongPair (first = 1 for a view, second = theme id) → EmptyMessage, kept in {@link #reports};
 * 404 for an unknown theme.</li>
 * <li>theme-unlock Counters (modified = 1 wallpaper / 2 widgets, created = theme id, accessed = widget id,
 * unused: the price buys all the theme's widgets) → Metrics: total 1 unlocked (now, used = coins spent, or
 * before, used = 0), 0 too few coins; limit = the balance left. Coins come from {@link CoinLedger}; what an
 * account unlocked shows in later answers. 400 without pkgName or with another type, 404 for an unknown
 * theme.</li>
 * </ul>
 * A theme is a Profile: id, name, url = card image, path = wallpaper, description = lock-screen image,
 * createdAt = wallpaper price, lastSeen = price of all its widgets, updatedAt = icons price (key_is_coin),
 * expiresAt = the number on its card, tags = icons (key = label, value = image URL), links = widgets,
 * archived = the account unlocked the wallpaper. A widget is an AppDetail: name, title = theme name,
 * iconUrl = preview image, iconPath = background image, category = type key, updateTime = widget id,
 * installed = the account unlocked the theme's widgets, summary = the widget's colour config (JSON) if any.
 * While {@link #down} is set every request gets 503.
 */
public final class ThemeEndpoint {
    private static final String THEME_PATH = "/tool-api/theme/";
    private static final String IMAGE_PATH = "/images/";
    private static final int IMAGE_SIZE = 64;

    /** While set, the theme server and its images answer 503. */
    public volatile boolean down;
    /** The theme views reported, in order. */
    public final List<LongPair> reports = new CopyOnWriteArrayList<>();

    private final CoinLedger coins;
    /** Per account, the ids of the themes whose wallpaper / widgets it unlocked. */
    private final Map<String, Set<Long>> wallpapers = new HashMap<>();
    private final Map<String, Set<Long>> widgets = new HashMap<>();

    ThemeEndpoint(CoinLedger coins) {
        this.coins = coins;
    }

    void register(HttpServer http) {
        http.createContext(THEME_PATH, this::theme);
        http.createContext(IMAGE_PATH, this::image);
    }

    private void theme(HttpExchange exchange) throws IOException {
        if (down) {
            StandInServer.send(exchange, 503, "text/plain", new byte[0]);
            return;
        }
        String call = exchange.getRequestURI().getPath().substring(THEME_PATH.length());
        String account = exchange.getRequestHeaders().getFirst("pkgName");
        String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + IMAGE_PATH;
        byte[] body = StandInServer.readBody(exchange);
        JsonObject catalogue = JsonParser.parseString(StandInServer.data("catalogue.json")).getAsJsonObject();
        MessageNano answer;
        try {
            switch (call) {
                case "theme-list":
                    answer = themeList(catalogue, MessageNano.mergeFrom(new CountValue(), body).count, account, images);
                    break;
                case "icon-list":
                    answer = iconList(catalogue, MessageNano.mergeFrom(new LongValue(), body).value, images);
                    break;
                case "widget-types":
                    answer = widgetTypes(catalogue);
                    break;
                case "widget-list":
                    Record record = MessageNano.mergeFrom(new Record(), body);
                    answer = widgetList(catalogue, record.label, record.timestamp, account, images);
                    break;
                case "report":
                    answer = report(catalogue, MessageNano.mergeFrom(new LongPair(), body));
                    break;
                case "theme-unlock":
                    Counters request = MessageNano.mergeFrom(new Counters(), body);
                    if (account == null || (request.modified != 1 && request.modified != 2)) {
                        StandInServer.send(exchange, 400, "text/plain", new byte[0]);
                        return;
                    }
                    answer = unlock(catalogue, request, account);
                    break;
                default:
                    answer = null;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            StandInServer.send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        if (answer == null) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            StandInServer.send(exchange, 200, "application/x-protobuf", MessageNano.toByteArray(answer));
        }
    }

    private ProfileList themeList(JsonObject catalogue, long page, String account, String images) {
        JsonArray themes = catalogue.getAsJsonArray("themes");
        int size = catalogue.get("theme_page_size").getAsInt();
        List<Profile> profiles = new ArrayList<>();
        long from = (page - 1) * size;
        for (long i = Math.max(from, 0); page >= 1 && i < Math.min(from + size, themes.size()); i++) {
            profiles.add(profile(themes.get((int) i).getAsJsonObject(), account, images));
        }
        ProfileList list = new ProfileList();
        list.profiles = profiles.toArray(new Profile[0]);
        list.flag = page >= 1 && from + size < themes.size();
        return list;
    }

    private Profile profile(JsonObject theme, String account, String images) {
        Profile profile = new Profile();
        profile.id = theme.get("id").getAsLong();
        profile.name = theme.get("name").getAsString();
        profile.url = images + theme.get("thumbnail").getAsString() + ".png";
        profile.path = images + theme.get("wallpaper").getAsString() + ".png";
        profile.description = images + theme.get("lock_screen").getAsString() + ".png";
        profile.createdAt = theme.get("wallpaper_price").getAsLong();
        profile.lastSeen = theme.get("widgets_price").getAsLong();
        profile.updatedAt = theme.get("icons_coin").getAsLong();
        profile.expiresAt = theme.get("card_number").getAsLong();
        JsonArray icons = theme.getAsJsonArray("icons");
        profile.tags = new TextPair[icons.size()];
        for (int i = 0; i < icons.size(); i++) {
            profile.tags[i] = new TextPair();
            profile.tags[i].key = icons.get(i).getAsJsonObject().get("label").getAsString();
            profile.tags[i].value = images + icons.get(i).getAsJsonObject().get("image").getAsString() + ".png";
        }
        JsonArray themeWidgets = theme.getAsJsonArray("widgets");
        profile.links = new AppDetail[themeWidgets.size()];
        for (int i = 0; i < themeWidgets.size(); i++) {
            profile.links[i] = widget(themeWidgets.get(i).getAsJsonObject(), theme, account, images);
        }
        profile.archived = unlocked(wallpapers, account, profile.id);
        return profile;
    }

    private AppDetail widget(JsonObject widget, JsonObject theme, String account, String images) {
        AppDetail detail = new AppDetail();
        detail.name = widget.get("name").getAsString();
        detail.title = theme.get("name").getAsString();
        detail.iconUrl = images + widget.get("preview").getAsString() + ".png";
        detail.iconPath = images + widget.get("background").getAsString() + ".png";
        detail.category = widget.get("type").getAsString();
        detail.updateTime = widget.get("id").getAsLong();
        detail.installed = unlocked(widgets, account, theme.get("id").getAsLong());
        if (widget.has("config")) {
            detail.summary = widget.get("config").toString();
        }
        return detail;
    }

    private ItemList iconList(JsonObject catalogue, long themeId, String images) {
        JsonObject theme = find(catalogue, themeId);
        if (theme == null) {
            return null;
        }
        JsonArray icons = theme.getAsJsonArray("icons");
        ItemList list = new ItemList();
        list.items = new Item[icons.size()];
        for (int i = 0; i < icons.size(); i++) {
            list.items[i] = new Item();
            list.items[i].id = i + 1;
            list.items[i].name = icons.get(i).getAsJsonObject().get("label").getAsString();
            list.items[i].label = images + icons.get(i).getAsJsonObject().get("image").getAsString() + ".png";
        }
        return list;
    }

    private LabelList widgetTypes(JsonObject catalogue) {
        JsonArray types = catalogue.getAsJsonArray("widget_types");
        LabelList list = new LabelList();
        list.labels = new Label[types.size()];
        for (int i = 0; i < types.size(); i++) {
            list.labels[i] = new Label();
            list.labels[i].key = types.get(i).getAsJsonObject().get("key").getAsString();
            list.labels[i].value = types.get(i).getAsJsonObject().get("name").getAsString();
        }
        return list;
    }

    private Settings2 widgetList(JsonObject catalogue, String type, long page, String account, String images) {
        List<AppDetail> ofType = new ArrayList<>();
        for (JsonElement theme : catalogue.getAsJsonArray("themes")) {
            for (JsonElement widget : theme.getAsJsonObject().getAsJsonArray("widgets")) {
                if (widget.getAsJsonObject().get("type").getAsString().equals(type)) {
                    ofType.add(widget(widget.getAsJsonObject(), theme.getAsJsonObject(), account, images));
                }
            }
        }
        int size = catalogue.get("widget_page_size").getAsInt();
        long from = (page - 1) * size;
        Settings2 settings = new Settings2();
        settings.details = page < 1 || from >= ofType.size() ? new AppDetail[0]
                : ofType.subList((int) from, (int) Math.min(from + size, ofType.size())).toArray(new AppDetail[0]);
        settings.enabled = page >= 1 && from + size < ofType.size();
        return settings;
    }

    private EmptyMessage report(JsonObject catalogue, LongPair request) {
        if (find(catalogue, request.second) == null) {
            return null;
        }
        reports.add(request);
        return new EmptyMessage();
    }

    private Metrics unlock(JsonObject catalogue, Counters request, String account) {
        JsonObject theme = find(catalogue, request.created);
        if (theme == null) {
            return null;
        }
        boolean wallpaper = request.modified == 1;
        Map<String, Set<Long>> unlocked = wallpaper ? wallpapers : widgets;
        long price = theme.get(wallpaper ? "wallpaper_price" : "widgets_price").getAsLong();
        Metrics metrics = new Metrics();
        synchronized (this) {
            if (unlocked(unlocked, account, request.created)) {
                metrics.total = 1;
            } else if (coins.spend(account, price)) {
                unlocked.computeIfAbsent(account, a -> new HashSet<>()).add(request.created);
                metrics.total = 1;
                metrics.used = price;
            }
        }
        metrics.limit = coins.balance(account);
        return metrics;
    }

    private synchronized boolean unlocked(Map<String, Set<Long>> unlocked, String account, long themeId) {
        return account != null && unlocked.getOrDefault(account, Set.of()).contains(themeId);
    }

    private static JsonObject find(JsonObject catalogue, long themeId) {
        for (JsonElement theme : catalogue.getAsJsonArray("themes")) {
            if (theme.getAsJsonObject().get("id").getAsLong() == themeId) {
                return theme.getAsJsonObject();
            }
        }
        return null;
    }

    private void image(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring(IMAGE_PATH.length());
        JsonObject colours = JsonParser.parseString(StandInServer.data("catalogue.json")).getAsJsonObject()
                .getAsJsonObject("images");
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : null;
        if (down || name == null || !colours.has(name)) {
            StandInServer.send(exchange, down ? 503 : 404, "text/plain", new byte[0]);
            return;
        }
        int rgb = Integer.parseInt(colours.get(name).getAsString().substring(1), 16);
        StandInServer.send(exchange, 200, "image/png", png(rgb));
    }

    /** A square PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int rgb) throws IOException {
        byte[] rows = new byte[IMAGE_SIZE * (1 + 3 * IMAGE_SIZE)];
        for (int y = 0; y < IMAGE_SIZE; y++) {
            for (int x = 0; x < IMAGE_SIZE; x++) {
                int at = y * (1 + 3 * IMAGE_SIZE) + 1 + 3 * x;
                rows[at] = (byte) (rgb >> 16);
                rows[at + 1] = (byte) (rgb >> 8);
                rows[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(IMAGE_SIZE).putInt(IMAGE_SIZE).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
