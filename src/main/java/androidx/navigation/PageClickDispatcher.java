package androidx.navigation;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elbelix.themechange.changer.dialog.ChoiceIconsDialog;
import com.elbelix.themechange.changer.pay.billing.ui.intent.IntentPaymentActivity;
import com.elbelix.themechange.changer.pay.billing.ui.userInfo.FillUserInfoActivity;

/**
 * Click listener shared by a dialog and two payment pages; {@link #type} selects the action run on
 * {@link #target}.
 */
public final class PageClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int type;

    public PageClickDispatcher(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // Any other type does nothing.
        switch (type) {
            case 1: {
                // the app chooser's search field: focus it and bring up the keyboard
                ChoiceIconsDialog dialog = (ChoiceIconsDialog) target;
                // Focus comes first, as the keyboard is shown for the focused view.
                v.requestFocus();
                // requireContext throws when the dialog is no longer attached.
                InputMethodManager manager = (InputMethodManager) dialog.requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                break;
            }
            case 4: {
                // the "order not created" dialog's OK closes the payment page
                ((IntentPaymentActivity) target).finish();
                break;
            }
            case 6: {
                // "leave" in the payer-info exit dialog closes the page, which reports its result
                ((FillUserInfoActivity) target).finish();
                break;
            }
        }
    }
}
