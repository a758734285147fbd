package standin;

import com.elbelix.themechange.changer.pay.api.PaymentRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.Account2;
import app.model.AccountInfo;
import app.model.Article;
import app.model.Contact;
import app.model.Group;
import app.model.KeyValue;
import app.model.SearchQuery;
import app.model.Session2;
import app.model.ToggleMessage;

/**
 * Stand-in for the payment server's channels and orders (the app's protobuf-nano messages over HTTP
 * POST; the account is the request's pkgName header, 400 without one), and the pages it serves:
 * <ul>
 * <li>payment/channels (PaymentRequest currency): a Group (count 1) of the channels of
 * data/channels.json that take the currency (all of them when none is named), each an Article:
 * name, alias, path = its icon's name, description = title, priority, items = its skus (label),
 * children = its backup channels, details = the text to confirm before paying (enabled when there
 * is one), score = the intent page's pending time-out.</li>
 * <li>payment/createOrder (PaymentRequest sku, ...): an order of the account for a pack of
 * data/skus.json, as a SearchQuery: count 1, key = the order id, label = the order's payment page
 * (payment/page?orderId=ID, served here), hint = its payment link (upi://pay?...), contact = the
 * payer's email when given. An unknown sku: count 0.</li>
 * <li>payment/confirmOrder (PaymentRequest orderId, ...): a Session2. An order a test marked paid
 * ({@link #markPaid}): count 1, name TXN_SUCCESS, the account (the pack's gems are credited to the
 * ledger at its first confirmation) and the order detail (config: title = the pack, source = the
 * order id). An order not paid: count 1, name TXN_PENDING, the account. An order unknown to the
 * account: count 0.</li>
 * <li>payment_history_token (PaymentRequest): a SearchQuery: count 1, key = the account's token,
 * label = the payer information page (payment/userInfoPage, served here).</li>
 * </ul>
 */
public final class OrderEndpoint {
    /** The requests' paths, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The ids of the orders created, in order. */
    public final List<String> orders = new CopyOnWriteArrayList<>();
    /** The parameters of each createOrder request, in order. */
    public final List<PaymentRequest> createRequests = new CopyOnWriteArrayList<>();
    /** The parameters of each confirmOrder request, in order. */
    public final List<PaymentRequest> confirmRequests = new CopyOnWriteArrayList<>();

    private final CoinLedger coins;
    private final Map<String, Order> byId = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    private static final class Order {
        final String account;
        final JsonObject pack;
        boolean paid;
        boolean credited;

        Order(String account, JsonObject pack) {
            this.account = account;
            this.pack = pack;
        }
    }

    OrderEndpoint(CoinLedger coins) {
        this.coins = coins;
    }

    /** A test's own call: the order was paid on its payment page or in the payment app. */
    public synchronized void markPaid(String orderId) {
        Order order = byId.get(orderId);
        if (order != null) {
            order.paid = true;
        }
    }

    /** The id of the last order created (null before one). */
    public String lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    void register(HttpServer http) {
        http.createContext("/payment/channels", this::handle);
        http.createContext("/payment/createOrder", this::handle);
        http.createContext("/payment/confirmOrder", this::handle);
        http.createContext("/payment_history_token", this::handle);
        http.createContext("/payment/page", this::page);
        http.createContext("/payment/userInfoPage", this::page);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        String account = exchange.getRequestHeaders().getFirst("pkgName");
        PaymentRequest request = PaymentEndpoint.readRequest(exchange);
        if (request == null) {
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        MessageNano answer;
        if (path.endsWith("channels")) {
            answer = channels(request.get("currency"));
        } else if (path.endsWith("createOrder")) {
            createRequests.add(request);
            answer = createOrder(base, account, request);
        } else if (path.endsWith("confirmOrder")) {
            confirmRequests.add(request);
            answer = confirmOrder(account, request.get("orderId"));
        } else {
            answer = historyToken(base, account);
        }
        StandInServer.send(exchange, 200, "application/x-protobuf", MessageNano.toByteArray(answer));
    }

    private static Group channels(String currency) throws IOException {
        List<Article> nodes = new ArrayList<>();
        for (JsonElement element : data("channels.json", "channels")) {
            JsonObject channel = element.getAsJsonObject();
            if (currency == null || channel.getAsJsonArray("currencies").contains(new JsonPrimitive(currency))) {
                nodes.add(article(channel));
            }
        }
        Group group = new Group();
        group.count = 1;
        group.nodes = nodes.toArray(new Article[0]);
        return group;
    }

    private static Article article(JsonObject channel) {
        Article article = new Article();
        article.name = channel.get("name").getAsString();
        article.alias = channel.get("alias").getAsString();
        article.path = channel.get("icon").getAsString();
        article.description = channel.get("title").getAsString();
        article.priority = channel.has("priority") ? channel.get("priority").getAsInt() : 0;
        JsonArray skus = channel.getAsJsonArray("skus");
        article.items = new KeyValue[skus.size()];
        for (int i = 0; i < skus.size(); i++) {
            article.items[i] = new KeyValue();
            article.items[i].label = skus.get(i).getAsString();
        }
        if (channel.has("confirm")) {
            article.details = new ToggleMessage();
            article.details.enabled = true;
            article.details.label = channel.get("confirm").getAsString();
        }
        if (channel.has("pendingTimeOut")) {
            article.score = channel.get("pendingTimeOut").getAsInt();
        }
        if (channel.has("backups")) {
            List<Article> children = new ArrayList<>();
            for (JsonElement backup : channel.getAsJsonArray("backups")) {
                children.add(article(backup.getAsJsonObject()));
            }
            article.children = children.toArray(new Article[0]);
        }
        return article;
    }

    private SearchQuery createOrder(String base, String account, PaymentRequest request) throws IOException {
        SearchQuery answer = new SearchQuery();
        JsonObject pack = pack(request.get("sku"));
        if (pack == null) {
            return answer;
        }
        String orderId;
        synchronized (this) {
            orderId = "ORD" + (byId.size() + 1);
            byId.put(orderId, new Order(account, pack));
        }
        orders.add(orderId);
        answer.count = 1;
        answer.key = orderId;
        answer.label = base + "payment/page?orderId=" + orderId;
        answer.hint = "upi://pay?pa=standin@pay&tr=" + orderId + "&am=" + pack.get("price").getAsString()
                + "&cu=" + pack.get("currency").getAsString();
        if (request.get("email") != null) {
            answer.contact = new Contact();
            answer.contact.email = request.get("email");
        }
        return answer;
    }

    private Session2 confirmOrder(String account, String orderId) {
        Session2 answer = new Session2();
        synchronized (this) {
            Order order = orderId == null ? null : byId.get(orderId);
            if (order == null || !order.account.equals(account)) {
                return answer;
            }
            answer.count = 1;
            if (order.paid) {
                answer.name = "TXN_SUCCESS";
                if (!order.credited) {
                    order.credited = true;
                    coins.credit(account, order.pack.get("gems").getAsLong());
                }
                answer.config = new AccountInfo();
                answer.config.title = order.pack.get("title").getAsString();
                answer.config.source = orderId;
            } else {
                answer.name = "TXN_PENDING";
            }
        }
        answer.account = new Account2();
        answer.account.coins = coins.balance(account);
        return answer;
    }

    private synchronized SearchQuery historyToken(String base, String account) {
        SearchQuery answer = new SearchQuery();
        answer.count = 1;
        answer.key = tokens.computeIfAbsent(account, a -> UUID.randomUUID().toString());
        answer.label = base + "payment/userInfoPage";
        return answer;
    }

    /** The order's payment page, or the payer information form (its script talks to the app's bridges). */
    private void page(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        calls.add(uri.getPath());
        String html;
        if (uri.getPath().endsWith("userInfoPage")) {
            html = "<html><body><h1>Payer information</h1><form onsubmit=\"userInfoInteractive.onResult(true, null); return false;\">"
                    + "<input name=\"name\" oninput=\"userInfoInteractive.onEdited()\"/>"
                    + "<input name=\"email\" oninput=\"userInfoInteractive.onEdited()\"/><button>Save</button></form></body></html>";
        } else {
            String orderId = uri.getQuery() == null ? "" : uri.getQuery().replace("orderId=", "");
            Order order;
            synchronized (this) {
                order = byId.get(orderId);
            }
            if (order == null) {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            html = "<html><body><h1>Order " + orderId + "</h1><p>" + order.pack.get("title").getAsString() + ": "
                    + order.pack.get("price").getAsString() + " " + order.pack.get("currency").getAsString() + "</p><p>"
                    + (order.paid ? "Paid" : "Waiting for the payment") + "</p></body></html>";
        }
        StandInServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject pack(String productId) throws IOException {
        for (JsonElement element : data("skus.json", "skus")) {
            if (element.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray data(String file, String list) throws IOException {
        return JsonParser.parseString(StandInServer.data(file)).getAsJsonObject().getAsJsonArray(list);
    }
}
