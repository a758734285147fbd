package paydialog;

import android.view.View;

import com.themechange.magic.widget.R;

/**
 * Tells that the payment server did not create the order; OK closes it and tells the listener.
 */
public final class CreateOrderFailedDialog extends ResultDialogFragment {
    public View.OnClickListener listener;

    @Override
    String title() {
        return getString(R.string.pay_order_failed_title);
    }

    @Override
    String message() {
        return getString(R.string.pay_order_failed_message);
    }

    @Override
    void onConfirm(View view) {
        // The dialog closes first, then the listener runs; with no listener, OK only closes it.
        super.onConfirm(view);
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
