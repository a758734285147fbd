package webview;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelix.themechange.changer.pay.paymenthistory.JsBridge;

import java.util.Map;

/**
 * Sets a payment web view up: scripts and storage on, the script bridges under their names, and
 * the page client.
 */
public final class WebViewSetup {
    private WebViewSetup() {
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void setup(WebView webView, Map<String, JsBridge> bridges, WebViewClient client) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Each bridge is exposed to page scripts under its map key, so the key must be the name
        // the page calls.
        for (Map.Entry<String, JsBridge> bridge : bridges.entrySet()) {
            webView.addJavascriptInterface(bridge.getValue(), bridge.getKey());
        }
        // A null client leaves the view's current client in place.
        if (client != null) {
            webView.setWebViewClient(client);
        }
    }
}
