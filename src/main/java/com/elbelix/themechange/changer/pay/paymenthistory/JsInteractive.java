package com.elbelix.themechange.changer.pay.paymenthistory;

import android.webkit.JavascriptInterface;

/**
 * The script bridge "jsInteractive": the web page asks its host for the status and tells it when
 * it wants to close, or closed one of its dialogs.
 */
public final class JsInteractive implements JsBridge {
    /**
     * Volatile because the page's calls arrive on the web view's own thread while release comes
     * from the host's.
     */
    private volatile PaymentHistoryHost host;

    public JsInteractive(PaymentHistoryHost host) {
        this.host = host;
    }

    @JavascriptInterface
    public String getStatusMessage() {
        // Read once into a local, so a release between the check and the call cannot null it.
        PaymentHistoryHost current = host;
        // A released bridge answers the page with null.
        return current == null ? null : current.getStatusMessage();
    }

    @JavascriptInterface
    public void close() {
        PaymentHistoryHost current = host;
        if (current != null) {
            current.onExitRequested();
        }
    }

    @JavascriptInterface
    public void dialogClosed() {
        PaymentHistoryHost current = host;
        if (current != null) {
            current.onDialogClosed();
        }
    }

    @Override
    public void release() {
        host = null;
    }
}
