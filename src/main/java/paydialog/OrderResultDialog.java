package paydialog;

import android.view.View;

import com.themechange.magic.widget.R;

import app.model.AccountInfo;

/**
 * The order's receipt (arguments "order_detail", an AccountInfo: title = the product, source = the
 * order id) with the payment's result ("result": success, or how else it went); OK closes it and
 * tells the listener.
 */
public final class OrderResultDialog extends ResultDialogFragment {
    public String result;
    public View.OnClickListener listener;

    @Override
    String title() {
        // A result set on the field wins; the argument is read only while the field is still null.
        if (result == null) {
            result = requireArguments().getString("result");
        }
        // Any other result, null included, shows the pending title.
        return getString("success".equals(result) ? R.string.pay_success_title : R.string.pay_pending_title);
    }

    @Override
    String message() {
        AccountInfo detail = requireArguments().getParcelable("order_detail");
        // Without an "order_detail" argument, both the product and the order id show as empty.
        return getString(R.string.pay_order_detail, detail == null ? "" : detail.title, detail == null ? "" : detail.source);
    }

    @Override
    void onConfirm(View view) {
        super.onConfirm(view);
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
