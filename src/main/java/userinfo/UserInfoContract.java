package userinfo;

import analytics.Analytics;

/**
 * The payer information page: told the payment events, and the page's answer (whether the payer
 * information was taken, and why not).
 */
public interface UserInfoContract extends Analytics.Listener {
    /**
     * Called by the script bridge on the web view's bridge thread, not the main one.
     */
    void onJsCallback(boolean success, String errorMsg);
}
