/*
 * Passes the web view's page start and page finish to a Listener, so its host can show a progress
 * view while each page loads.
 */
package com.elbelix.themechange.changer.pay.paymenthistory;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells its listener while a payment web page loads.
 */
public final class WebClient extends WebViewClient {
    public interface Listener {
        void showLoading();

        void hideLoading();
    }

    /**
     * Public and may be null; while it is null, page loads go on without callbacks.
     */
    public Listener listener;

    public WebClient(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.showLoading();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.hideLoading();
        }
    }
}
