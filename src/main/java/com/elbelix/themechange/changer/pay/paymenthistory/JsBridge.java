package com.elbelix.themechange.changer.pay.paymenthistory;

/**
 * An object a payment web page's script reaches by name; when the page goes, it lets go of its
 * host.
 */
public interface JsBridge {
    /**
     * After this the object no longer reaches its host; calls from the page then do nothing.
     */
    void release();
}
