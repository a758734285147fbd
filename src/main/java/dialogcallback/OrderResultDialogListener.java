package dialogcallback;

import android.app.Activity;
import android.view.View;

/**
 * The order result dialog's OK: the payment page closes.
 */
public final class OrderResultDialogListener implements View.OnClickListener {
    public final Activity activity;

    public OrderResultDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Finishes the activity given at construction, whatever view was clicked.
        activity.finish();
    }
}
