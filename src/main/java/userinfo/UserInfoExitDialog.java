package userinfo;

import android.app.Activity;
import android.view.View;

import com.themechange.magic.widget.R;

import payui.CustomDialog;

/**
 * Asks the payer whether to leave the payer information page without saving it: leaving tells the
 * listener, staying closes the dialog.
 */
public final class UserInfoExitDialog extends CustomDialog {
    public UserInfoExitDialog(Activity activity, View.OnClickListener listener) {
        // Title, message, then the leave and the stay button texts, all read from resources.
        super(activity, activity.getString(R.string.pay_user_info_exit_title),
                activity.getString(R.string.pay_user_info_exit_message), activity.getString(R.string.pay_leave),
                activity.getString(R.string.pay_stay), listener);
    }

    public void dismiss() {
        // Closes the dialog held by the base class.
        dialog.dismiss();
    }
}
