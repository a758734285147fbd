package a7;

import listener.PayCallback;

/**
 * The payment page's pay callback: once the chosen channel has handed the payment on, the page
 * closes.
 */
public final class PurchaseCallback implements PayCallback {
    private final PurchaseFragment fragment;

    public PurchaseCallback(PurchaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void dismiss() {
        // The channel may call back after the page is gone, so it is dismissed only while added;
        // state loss is allowed so this also works after the state is saved.
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
