package analytics;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

import app.billing.result.Callback;
import app.model.Container;
import app.model.Group;

/**
 * The payment classes' event helpers: a parameter map with the common payment parameters, a
 * bundle's text values as a map, the billing events of consuming and verifying a purchase, and the
 * events of a payment's verify result and of a channel list answer.
 */
public final class p_2 {
    private p_2() {
    }

    /** A new parameter map holding the common payment parameters. */
    public static Map<String, String> o() {
        Map<String, String> params = new HashMap<>();
        synchronized (Analytics.commonParams) {
            params.putAll(Analytics.commonParams);
        }
        return params;
    }

    /** The text values of a bundle (none for null). */
    public static Map<String, String> w(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof CharSequence) {
                    map.put(key, value.toString());
                }
            }
        }
        return map;
    }

    /** Logs the result of consuming a purchase. */
    public static void B(Callback<String> result, String source, String targetJid, String sourceType) {
        Map<String, String> params = o();
        params.put("result", String.valueOf(result.isSuccess()));
        params.put("response", String.valueOf(result.responseCode));
        params.put("token", result.data);
        params.put("source", source);
        params.put("target_jid", targetJid);
        params.put("source_type", sourceType);
        Analytics.INSTANCE.getTracker().logEvent("event_billing_consume", params);
    }

    /** Logs the payment server's answer on a channel list request (null when there was none). */
    public static void H(String status, String error, Group response) {
        Map<String, String> params = o();
        params.put("status", status);
        params.put("error", error);
        params.put("count", response == null ? null : String.valueOf(response.nodes == null ? 0 : response.nodes.length));
        Analytics.INSTANCE.getTracker().logEvent("event_payment_channels_result", params);
    }

    /** Logs a payment's verify result, with its bundle's values. */
    public static void I(String status, String message, String detail, Bundle bundle) {
        Map<String, String> params = o();
        params.putAll(w(bundle));
        params.put("status", status);
        params.put("msg", message);
        params.put("detail", detail);
        Analytics.INSTANCE.getTracker().logEvent("event_payment_verify_result", params);
    }

    /** Logs the payment server's answer on a purchase (null when there was none). */
    public static void C(Purchase purchase, Container result, String source, String price, String currency, String root,
            String targetJid, String storyId, String step, String version) {
        Map<String, String> params = o();
        if (!purchase.getSkus().isEmpty()) {
            params.put("sku", purchase.getSkus().get(0));
        }
        params.put("orderId", purchase.getOrderId());
        params.put("token", purchase.getPurchaseToken());
        params.put("result", String.valueOf(result != null && result.kind == 1));
        params.put("status", result == null ? null : String.valueOf(result.count));
        params.put("source", source);
        params.put("price", price);
        params.put("currency", currency);
        params.put("root", root);
        params.put("target_jid", targetJid);
        params.put("story_id", storyId);
        params.put("step", step);
        params.put("version", version);
        Analytics.INSTANCE.getTracker().logEvent("event_billing_verify", params);
    }
}
