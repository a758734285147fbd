package util;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.elbelix.themechange.changer.pay.paymenthistory.JsBridge;

/**
 * Lets go of a payment web view when its page goes: the bridges drop their host, and the view
 * leaves its parent, stops and is destroyed.
 */
public final class WebViewCleaner {
    private WebViewCleaner() {
    }

    public static void clean(WebView webView, ViewGroup parent, JsBridge... bridges) {
        // Bridges are released first, so script calls during teardown find no activity.
        for (JsBridge bridge : bridges) {
            bridge.release();
        }
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        // Destroy comes last, after the view is detached and stopped.
        webView.destroy();
    }
}
