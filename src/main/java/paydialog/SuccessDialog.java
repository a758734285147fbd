package paydialog;

import android.view.View;

import com.themechange.magic.widget.R;

/**
 * Tells that the payment went through; OK closes it and the payment page.
 */
public final class SuccessDialog extends ResultDialogFragment {
    @Override
    String title() {
        return getString(R.string.pay_success_title);
    }

    @Override
    String message() {
        return getString(R.string.pay_success_message);
    }

    @Override
    void onConfirm(View view) {
        super.onConfirm(view);
        // Runs after dismiss; the dialog must still be attached to its activity, or
        // requireActivity throws.
        requireActivity().finish();
    }
}
