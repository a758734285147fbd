package paycallback;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The pending dialog was cancelled: the payment page closes.
 */
public final class PendingCancelListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public PendingCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog (back press or an outside touch) ends the whole page, not only the
        // dialog.
        activity.finish();
    }
}
