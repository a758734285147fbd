package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The card of the "learn more" dialog (view content of pay_dialog_learn_more) with its confirm button.
 */
public final class PayDialogLearnMoreContentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button btnConfirm;

    /**
     * Takes views the outer binding already found and looks up nothing itself, so both must come
     * from the same layout.
     */
    public PayDialogLearnMoreContentBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm) {
        this.rootView = rootView;
        this.btnConfirm = btnConfirm;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
