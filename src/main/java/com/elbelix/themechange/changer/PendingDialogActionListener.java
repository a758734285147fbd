package com.elbelix.themechange.changer;

import android.app.Activity;
import android.view.View;

/**
 * The pending dialog's button of a payment page; type 2 closes the page it was shown on.
 */
public final class PendingDialogActionListener implements View.OnClickListener {
    public final Activity target;
    public final int type;

    public PendingDialogActionListener(Activity target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        // Any other type does nothing.
        if (type == 2) {
            target.finish();
        }
    }
}
