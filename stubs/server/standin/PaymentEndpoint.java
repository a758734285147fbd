package standin;

import com.elbelix.themechange.changer.pay.api.PaymentRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.Account2;
import app.model.Batch;
import app.model.ConnectionSettings;
import app.model.Container;
import app.model.ItemList;

/**
 * Stand-in for the payment server (the app's protobuf-nano messages over HTTP POST; the account is
 * the request's pkgName header, 400 without one):
 * <ul>
 * <li>payment/skuInfo (PaymentRequest): a Batch of the coin packs in data/skus.json, one entry each
 * (host = product id, path = type, port = placement, secure = active, retries = priority, token =
 * title, mode = gems, userAgent = price, locale = currency, compress = selected); 503 while
 * {@link #refuse} is set.</li>
 * <li>payment/IABVerify (PaymentRequest sku, purchaseToken, type, source_type, sid): a Container. Only
 * a token a test marked paid ({@link #markPaid}) for a pack of the file is verified: kind 1 with the
 * account (its coins); the first time the pack's gems are credited to the ledger and count is 3,
 * later count is 1. Any other token: kind 0, nothing credited.</li>
 * <li>payment/userInfo (PaymentRequest): the account as an ItemList (kind 1, detail = its coins).</li>
 * </ul>
 */
public final class PaymentEndpoint {
    /** The paths of the requests received, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The parameters of each IABVerify request, in order. */
    public final List<PaymentRequest> verifyRequests = new CopyOnWriteArrayList<>();
    /** While set, skuInfo refuses with 503. */
    public volatile boolean refuse;

    private final CoinLedger coins;
    private final Set<String> paid = new HashSet<>();
    private final Set<String> credited = new HashSet<>();

    PaymentEndpoint(CoinLedger coins) {
        this.coins = coins;
    }

    /** A test's own call: the store took the payment of this purchase token. */
    public synchronized void markPaid(String purchaseToken) {
        paid.add(purchaseToken);
    }

    /** The exchange's payment request, or null (and a 400 sent) when it has none or names no account. */
    static PaymentRequest readRequest(HttpExchange exchange) throws IOException {
        PaymentRequest request;
        try {
            request = MessageNano.mergeFrom(new PaymentRequest(), StandInServer.readBody(exchange));
        } catch (InvalidProtocolBufferNanoException e) {
            request = null;
        }
        if (exchange.getRequestHeaders().getFirst("pkgName") == null || request == null) {
            StandInServer.send(exchange, 400, "text/plain", new byte[0]);
            return null;
        }
        return request;
    }

    void register(HttpServer http) {
        http.createContext("/payment/skuInfo", this::handle);
        http.createContext("/payment/IABVerify", this::handle);
        http.createContext("/payment/userInfo", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        String account = exchange.getRequestHeaders().getFirst("pkgName");
        PaymentRequest request = PaymentEndpoint.readRequest(exchange);
        if (request == null) {
            return;
        }
        MessageNano answer;
        if (path.endsWith("skuInfo")) {
            if (refuse) {
                StandInServer.send(exchange, 503, "text/plain", new byte[0]);
                return;
            }
            answer = skuInfo();
        } else if (path.endsWith("IABVerify")) {
            verifyRequests.add(request);
            answer = verify(account, request);
        } else {
            ItemList info = new ItemList();
            info.kind = 1;
            info.detail = account(account);
            answer = info;
        }
        StandInServer.send(exchange, 200, "application/x-protobuf", MessageNano.toByteArray(answer));
    }

    private static Batch skuInfo() throws IOException {
        List<ConnectionSettings> entries = new ArrayList<>();
        for (JsonElement element : packs()) {
            JsonObject pack = element.getAsJsonObject();
            ConnectionSettings entry = new ConnectionSettings();
            entry.host = pack.get("productId").getAsString();
            entry.path = pack.get("type").getAsString();
            entry.port = pack.get("placement").getAsInt();
            entry.secure = pack.get("active").getAsBoolean();
            entry.retries = pack.get("priority").getAsInt();
            entry.token = pack.get("title").getAsString();
            entry.mode = pack.get("gems").getAsInt();
            entry.userAgent = pack.get("price").getAsString();
            entry.locale = pack.get("currency").getAsString();
            entry.compress = pack.has("selected") && pack.get("selected").getAsBoolean();
            entries.add(entry);
        }
        Batch batch = new Batch();
        batch.entries = entries.toArray(new ConnectionSettings[0]);
        return batch;
    }

    private Container verify(String account, PaymentRequest request) throws IOException {
        Container result = new Container();
        String token = request.get("purchaseToken");
        JsonObject pack = pack(request.get("sku"));
        synchronized (this) {
            if (token == null || pack == null || !paid.contains(token)) {
                return result;
            }
            result.kind = 1;
            if (credited.add(token)) {
                coins.credit(account, pack.get("gems").getAsLong());
                result.count = 3;
            } else {
                result.count = 1;
            }
        }
        result.payload = account(account);
        return result;
    }

    private Account2 account(String account) {
        Account2 account2 = new Account2();
        account2.coins = coins.balance(account);
        return account2;
    }

    private static JsonObject pack(String productId) throws IOException {
        for (JsonElement element : packs()) {
            if (element.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Iterable<JsonElement> packs() throws IOException {
        return JsonParser.parseString(StandInServer.data("skus.json")).getAsJsonObject().getAsJsonArray("skus");
    }
}
