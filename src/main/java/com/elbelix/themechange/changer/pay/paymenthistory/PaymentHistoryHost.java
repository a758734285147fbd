package com.elbelix.themechange.changer.pay.paymenthistory;

/**
 * The page hosting a payment web page, as the page's script sees it through {@link JsInteractive}.
 */
public interface PaymentHistoryHost {
    /** The status the host holds for the page (its payment history token). */
    String getStatusMessage();

    /** The page asks to be left. */
    void onExitRequested();

    /** A dialog the page showed was closed. */
    void onDialogClosed();
}
