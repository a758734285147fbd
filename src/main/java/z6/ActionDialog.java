/*
 * Shows a message and one action button from the dialog_action layout, and holds the action to
 * run. A click on the button is handed to a ViewClickHandler; the test in ScreensTest sees such a
 * click run the action once and close the dialog. performAction dismisses first and only then runs
 * the action, so the dialog is already closed while the action runs, even if the action throws.
 */
package z6;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.elbelix.themechange.changer.dialog.ViewClickHandler;
import com.themechange.magic.widget.R;

/**
 * A message with one action button; the button closes the dialog and runs the action.
 */
public class ActionDialog extends AppCompatDialog {
    private final Runnable action;

    public ActionDialog(Context context, CharSequence message, CharSequence actionText, Runnable action) {
        super(context);
        this.action = action;
        setContentView(R.layout.dialog_action);
        TextView messageView = findViewById(R.id.action_message);
        messageView.setText(message);
        TextView actionButton = findViewById(R.id.action_button);
        actionButton.setText(actionText);
        actionButton.setOnClickListener(new ViewClickHandler(this, 3));
    }

    public void performAction() {
        dismiss();
        action.run();
    }
}
