package userinfo;

import android.text.TextUtils;
import android.widget.Toast;

import com.elbelix.themechange.changer.pay.billing.ui.userInfo.FillUserInfoActivity;

/**
 * The page's answer, on the main thread: taken information ends the page with success; otherwise
 * the reason is kept and shown, and the payer stays on the page.
 */
public final class JsCallbackRunnable implements Runnable {
    private final FillUserInfoActivity activity;
    private final boolean success;
    private final String errorMsg;

    public JsCallbackRunnable(FillUserInfoActivity activity, boolean success, String errorMsg) {
        this.activity = activity;
        this.success = success;
        this.errorMsg = errorMsg;
    }

    @Override
    public void run() {
        UserInfoViewModel viewModel = activity.viewModel;
        // The page may answer after the activity was closed or while it closes; then nothing is
        // recorded.
        if (viewModel == null || activity.isFinishing()) {
            return;
        }
        viewModel.success = success;
        // The reason is written even on success, so it may become null or empty.
        viewModel.reason = errorMsg;
        if (success) {
            activity.finish();
        } else if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
