package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (tracking upload, policy, attribution, and the later ones): one
 * small HTTP server on this machine's loopback address. Each area registers its endpoints in
 * {@link #start}; every answer is computed from the request, the data files under
 * stubs/server/data/standin and the state kept in memory. Tests start it in-process on a free
 * port; {@link #main} runs it alone. The app reaches it through the system property
 * {@link #BASE_URL_PROPERTY}.
 */
public final class StandInServer implements AutoCloseable {
    /** The setting that points the app's server base URL at this machine. */
    public static final String BASE_URL_PROPERTY = "themechange.base.url";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** The policy and attribution endpoints: what they were asked, and a switch to refuse the policy. */
    public final PolicyEndpoint policy = new PolicyEndpoint();
    /** The coin ledger the theme and payment endpoints share (accounts start at 0 coins). */
    public final CoinLedger coins = new CoinLedger();
    /** The payment server: sku info, Google Play purchase verification, the account. */
    public final PaymentEndpoint payment = new PaymentEndpoint(coins);
    /** The payment server's channels and orders, and the payment pages it serves. */
    public final OrderEndpoint orders = new OrderEndpoint(coins);
    /** The tracking server's upload endpoint and the events it received. */
    public final TrackingEndpoint tracking = new TrackingEndpoint();
    /** The theme server (catalogue, widget lists, unlocks against {@link #coins}) and its images. */
    public final ThemeEndpoint themes = new ThemeEndpoint(coins);
    /** The news server: news, reports, client infos and in-app notifications. */
    public final NewsEndpoint news = new NewsEndpoint();

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer standIn = new StandInServer(http);
        http.setExecutor(standIn.executor);
        http.createContext("/tracker/sync", standIn.tracking);
        standIn.policy.register(http);
        standIn.payment.register(http);
        standIn.themes.register(http);
        standIn.news.register(http);
        standIn.orders.register(http);
        http.start();
        return standIn;
    }

    private static StandInServer shared;

    /**
     * The server at the base URL that the setting {@link #BASE_URL_PROPERTY} gives this process (the build
     * reserves a free port for it), started on first use: ThemeApp reads the setting once per process.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = start(java.net.URI.create(System.getProperty(BASE_URL_PROPERTY)).getPort());
        }
        return shared;
    }

    /** The base URL the app's endpoint paths are appended to, ending in "/". */
    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a data file served from stubs/server/data/standin. */
    static String data(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("No data file " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + standIn.baseUrl() + " (-D" + BASE_URL_PROPERTY + "=" + standIn.baseUrl() + ")");
    }
}
