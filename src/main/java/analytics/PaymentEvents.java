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
 * events of a payment's verify result, of a channel list answer, of a created order, of a payment
 * page or app launched, of the app chooser, of a backup channel and of a payment no app could take.
 */
public final class PaymentEvents {
    private PaymentEvents() {
    }

    /** A new parameter map holding the common payment parameters. */
    public static Map<String, String> newParams() {
        Map<String, String> params = new HashMap<>();
        // Holding the map's lock while copying keeps a concurrent write from breaking the
        // iteration.
        synchronized (Analytics.commonParams) {
            params.putAll(Analytics.commonParams);
        }
        return params;
    }

    /** The text values of a bundle (none for null). */
    public static Map<String, String> bundleValues(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            // Only CharSequence values are kept; numbers, booleans, nested bundles and null values
            // are left out.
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
    public static void logConsume(Callback<String> result, String source, String targetJid, String sourceType) {
        Map<String, String> params = newParams();
        // "true" only for a Play Billing OK response; the raw code follows as "response".
        params.put("result", String.valueOf(result.isSuccess()));
        params.put("response", String.valueOf(result.responseCode));
        params.put("token", result.data);
        params.put("source", source);
        params.put("target_jid", targetJid);
        params.put("source_type", sourceType);
        Analytics.INSTANCE.getTracker().logEvent("event_billing_consume", params);
    }

    /** Logs the payment server's answer on a channel list request (null when there was none). */
    public static void logChannelsResult(String status, String error, Group response) {
        Map<String, String> params = newParams();
        params.put("status", status);
        params.put("error", error);
        // null when there was no answer and "0" for an answer without nodes, so the two can be
        // told apart.
        params.put("count", response == null ? null : String.valueOf(response.nodes == null ? 0 : response.nodes.length));
        Analytics.INSTANCE.getTracker().logEvent("event_payment_channels_result", params);
    }

    /** Logs a payment's verify result, with its bundle's values. */
    public static void logVerifyResult(String status, String message, String detail, Bundle bundle) {
        Map<String, String> params = newParams();
        params.putAll(bundleValues(bundle));
        // The named values go in after the bundle's, so a bundle key "status", "msg" or "detail"
        // is overwritten.
        params.put("status", status);
        params.put("msg", message);
        params.put("detail", detail);
        Analytics.INSTANCE.getTracker().logEvent("event_payment_verify_result", params);
    }

    /** Logs the payment server's answer on a purchase (null when there was none). */
    public static void logBillingVerify(Purchase purchase, Container result, String source, String price, String currency, String root,
            String targetJid, String storyId, String step, String version) {
        Map<String, String> params = newParams();
        // Only the first sku is logged; a purchase with none has no "sku" parameter.
        if (!purchase.getSkus().isEmpty()) {
            params.put("sku", purchase.getSkus().get(0));
        }
        params.put("orderId", purchase.getOrderId());
        params.put("token", purchase.getPurchaseToken());
        // "true" only for an answer of kind 1; "status" holds its count, or null without an
        // answer.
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

    /** Logs an event with a payment bundle's values and the given ones. */
    private static void log(String event, Bundle bundle, String... keysAndValues) {
        Map<String, String> params = newParams();
        // Bundle values go first, so the explicit pairs win on a shared key.
        params.putAll(bundleValues(bundle));
        // Pairs are read as key then value; a last key without a value is dropped, so ("a", "1",
        // "b") adds only a=1.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Analytics.INSTANCE.getTracker().logEvent(event, params);
    }

    /** Logs the chooser of payment apps shown for the product. */
    public static void logChooserShow(Bundle extras, String sku) {
        log("event_payment_chooser_show", extras, "sku", sku);
    }

    /** Logs a payment no installed app could take. */
    public static void logNoApp(Bundle extras, String sku) {
        log("event_payment_no_app", extras, "sku", sku);
    }

    /** Logs a payment page opened (how, and whether the app was picked without asking). */
    public static void logPageLaunch(Bundle bundle, String sku, String method, boolean autoSelected) {
        log("event_payment_page_launch", bundle, "sku", sku, "method", method, "auto_selected", String.valueOf(autoSelected));
    }

    /** Logs the payment server's answer on creating an order. */
    public static void logCreateOrder(String status, Bundle bundle, String message, String detail) {
        log("event_payment_create_order", bundle, "status", status, "msg", message, "detail", detail);
    }

    /** Logs the payment app started for an order. */
    public static void logLaunchApp(Bundle bundle) {
        log("event_payment_launch_app", bundle);
    }

    /** Logs the payment success dialog shown. */
    public static void logSuccessDialogShow(Bundle bundle) {
        log("event_payment_success_dialog_show", bundle);
    }

    /** Logs the payment handed to the backup channel (automatically or by the user, and why). */
    public static void logBackup(boolean auto, String action, Bundle bundle, String backupId) {
        log("event_payment_backup", bundle, "auto", String.valueOf(auto), "action", action, "backup_id", backupId);
    }

    /** Logs the check of the backup channel. */
    public static void logBackupCheck(boolean success, String message, Bundle bundle, String backupId, boolean auto) {
        log("event_payment_backup_check", bundle, "result", String.valueOf(success), "msg", message, "backup_id", backupId,
                "auto", String.valueOf(auto));
    }
}
