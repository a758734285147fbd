package paydialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.themechange.magic.widget.R;

/**
 * A dialog of the intent payment page telling how the payment went: a title, a message and an OK
 * button.
 */
abstract class ResultDialogFragment extends DialogFragment {
    abstract String title();

    abstract String message();

    /** The OK button: the dialog closes. */
    void onConfirm(View view) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pay_custom_dialog, container, false);
        // The shared layout has a cancel button; these dialogs offer only OK, so it is hidden.
        view.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        TextView confirm = view.findViewById(R.id.dialog_confirm);
        confirm.setText(android.R.string.ok);
        // Subclasses overriding onConfirm call super first, so the dialog is dismissed before
        // their own step.
        confirm.setOnClickListener(this::onConfirm);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        refresh();
    }

    /** Shows the dialog's title and message again. */
    public void refresh() {
        View view = getView();
        // The view is null before onCreateView and after it is destroyed; then refresh changes
        // nothing.
        if (view != null) {
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title());
            ((TextView) view.findViewById(R.id.dialog_message)).setText(message());
        }
    }
}
