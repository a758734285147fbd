package listener;

/**
 * A channel's listener for the results of its purchases; the one that also handles verify answers
 * is a {@link handler.VerifyResultHandler}.
 */
public interface PurchaseResultListener {
}
