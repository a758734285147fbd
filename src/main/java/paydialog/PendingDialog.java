package paydialog;

import android.app.Activity;
import android.view.View;

import com.themechange.magic.widget.R;

import payui.CustomDialog;

/**
 * Tells that the payment is not confirmed yet (the coins come once the server confirms it); OK
 * closes it and tells the listener.
 */
public final class PendingDialog extends CustomDialog {
    public PendingDialog(Activity activity, View.OnClickListener listener) {
        // The null cancel text hides the cancel button, leaving OK as the only button.
        super(activity, activity.getString(R.string.pay_pending_title), activity.getString(R.string.pay_pending_message),
                activity.getString(android.R.string.ok), null, listener);
    }
}
