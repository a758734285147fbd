package userinfo;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.elbelix.themechange.changer.pay.billing.ui.userInfo.FillUserInfoActivity;

/**
 * The payment history token's status: with a token the payer information page loads; without one
 * the page ends as failed.
 */
public final class StatusChangeObserver implements Observer<String> {
    private final FillUserInfoActivity activity;

    public StatusChangeObserver(FillUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(String token) {
        UserInfoViewModel viewModel = activity.viewModel;
        // No token, no view model or no page URL all count as failure; the page is marked failed
        // before it finishes.
        if (TextUtils.isEmpty(token) || viewModel == null || TextUtils.isEmpty(viewModel.pageUrl)) {
            activity.setFailed(true);
            activity.finish();
        } else if (activity.binding != null) {
            activity.binding.webContent.loadUrl(viewModel.pageUrl);
        }
    }
}
