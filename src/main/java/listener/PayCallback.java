package listener;

/**
 * The screen a payment was started from: a channel dismisses it once the payment has been handed
 * on (or cannot start).
 */
public interface PayCallback {
    /**
     * Called once the payment is handed on, not when it completes.
     */
    void dismiss();
}
