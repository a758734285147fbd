package ui;

import android.widget.TextView;

import touch.ReloadTouchListener;

/**
 * Helpers for the app's text buttons.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Gives a text button its press effect (it dims while pressed). */
    public static void setTextStyle(TextView view) {
        // A view holds one touch listener, so this replaces any listener it already had.
        view.setOnTouchListener(new ReloadTouchListener());
    }

    /** The same, in the form the dialogs call it. */
    public static void applyPressEffect(TextView view) {
        setTextStyle(view);
    }
}
