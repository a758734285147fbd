package paypage;

import paymodel.PayError;

/**
 * The page a purchase was made from, told when the store refused or cancelled it.
 */
public interface PaymentCallbackHolder {
    /**
     * Called only for refused or cancelled purchases; the store's response code is in error.
     */
    void onPurchaseFailed(PayError error);
}
