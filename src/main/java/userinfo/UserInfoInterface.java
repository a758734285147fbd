package userinfo;

import android.webkit.JavascriptInterface;

import com.elbelix.themechange.changer.pay.billing.ui.userInfo.FillUserInfoActivity;
import com.elbelix.themechange.changer.pay.paymenthistory.JsBridge;

/**
 * The script bridge "userInfoInteractive" of the payer information page: the page tells that the
 * payer changed the form, and whether the information was taken.
 */
public final class UserInfoInterface implements JsBridge {
    /**
     * Volatile because the bridge methods run on the web view's script thread, and release may run
     * on another.
     */
    private volatile FillUserInfoActivity activity;

    public UserInfoInterface(FillUserInfoActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onEdited() {
        // Read once into a local, so a release in between cannot make it null mid-call.
        FillUserInfoActivity current = activity;
        if (current != null && current.viewModel != null) {
            current.viewModel.edited = true;
        }
    }

    @JavascriptInterface
    public void onResult(boolean success, String errorMsg) {
        FillUserInfoActivity current = activity;
        if (current != null) {
            current.onJsCallback(success, errorMsg);
        }
    }

    @Override
    public void release() {
        // After release every bridge call is ignored, and the activity is no longer held through
        // the view.
        activity = null;
    }
}
