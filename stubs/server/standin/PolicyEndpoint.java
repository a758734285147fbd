package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the policy and attribution servers (JSON over HTTP).
 * <ul>
 * <li>GET tool-api/get-policy, headers pkgName and the attribution headers: the policy of the group that
 * data/policy.json gives the request's media_source ("organic" without one), as
 * {"version", "group", "policy": {key_event_black_list, key_pause_lazarus, key_active_alarm_interval,
 * key_is_verify}}; 400 without pkgName, 503 while {@link #refuse} is set.</li>
 * <li>POST tool-api/check-alive-state {"pkg_name"}: {"alive"}, true when data/attribution.json has a campaign
 * for the package.</li>
 * <li>POST tool-api/attribute {"pkg_name", "install_time"}: that campaign (media_source, click_time, ad_site_id,
 * ad_plan_id, ad_campaign_id, ad_creative_id) with the request's install_time; 404 without one.</li>
 * </ul>
 */
public final class PolicyEndpoint {
    /** The headers of each get-policy request, in order. */
    public final List<Headers> policyRequests = new CopyOnWriteArrayList<>();
    /** The paths of the attribution requests, in order. */
    public final List<String> attributionCalls = new CopyOnWriteArrayList<>();
    /** While set, get-policy refuses with 503. */
    public volatile boolean refuse;

    void register(HttpServer http) {
        http.createContext("/tool-api/get-policy", this::policy);
        http.createContext("/tool-api/check-alive-state", this::attribution);
        http.createContext("/tool-api/attribute", this::attribution);
    }

    private void policy(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        policyRequests.add(headers);
        if (refuse || headers.getFirst("pkgName") == null) {
            StandInServer.send(exchange, refuse ? 503 : 400, "text/plain", new byte[0]);
            return;
        }
        JsonObject data = JsonParser.parseString(StandInServer.data("policy.json")).getAsJsonObject();
        JsonObject groups = data.getAsJsonObject("groups");
        String source = headers.getFirst("media_source");
        JsonObject group = groups.getAsJsonObject(source != null && groups.has(source) ? source : "organic");
        JsonObject answer = new JsonObject();
        answer.add("version", data.get("version"));
        answer.add("group", group.get("group"));
        answer.add("policy", group.get("policy"));
        StandInServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void attribution(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        attributionCalls.add(path);
        JsonObject request = JsonParser.parseString(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject campaigns = JsonParser.parseString(StandInServer.data("attribution.json")).getAsJsonObject();
        String pkg = request.get("pkg_name").getAsString();
        JsonObject answer;
        if (path.endsWith("check-alive-state")) {
            answer = new JsonObject();
            answer.addProperty("alive", campaigns.has(pkg));
        } else if (campaigns.has(pkg)) {
            answer = campaigns.getAsJsonObject(pkg).deepCopy();
            answer.addProperty("install_time", request.get("install_time").getAsString());
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
