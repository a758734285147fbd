/*
 * Builds a dialog from the pay_custom_dialog layout, with its title, message and the texts of the
 * confirm and cancel buttons taken from the constructor's arguments, and wraps it in an
 * AppCompatDialog kept in the public dialog field. The five-argument constructor fills the cancel
 * text from a resource, so its cancel button shows. The six-argument one hides that button when
 * given null. The constructor only builds the dialog, so callers show dialog themselves.
 */
package payui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.elbelix.themechange.changer.coin.CoinClickDispatcher;
import com.elbelix.themechange.changer.coin.CoinContextClickListener;
import com.themechange.magic.widget.R;

/**
 * A payment dialog with a title, a message and a confirm button (the dialog closes, then the click
 * listener runs); with a cancel text, a cancel button that only closes it.
 */
public class CustomDialog {
    public AppCompatDialog dialog;
    public View.OnClickListener clickListener;

    public CustomDialog(Context context, String title, String message, String confirmText,
            View.OnClickListener clickListener) {
        this(context, title, message, confirmText, context.getString(R.string.pay_cancel), clickListener);
    }

    public CustomDialog(Context context, String title, String message, String confirmText, String cancelText,
            View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        View view = LayoutInflater.from(context).inflate(R.layout.pay_custom_dialog, null);
        TextView titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(title);
        // A null or empty title hides the title view, so the message sits at the top.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        TextView confirm = view.findViewById(R.id.dialog_confirm);
        confirm.setText(confirmText);
        // Both buttons get listener objects that are handed this instance, which is how they reach
        // the public dialog and clickListener fields.
        confirm.setOnClickListener(new CoinContextClickListener(this, 2));
        TextView cancel = view.findViewById(R.id.dialog_cancel);
        cancel.setText(cancelText);
        // Only null hides the cancel button; an empty string still shows it, with no text.
        cancel.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new CoinClickDispatcher(this, 5));
        dialog = new AppCompatDialog(context);
        dialog.setContentView(view);
    }
}
