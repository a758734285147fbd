package userinfo;

import android.text.TextUtils;

import app.model.SearchQuery;
import reactive.ValueConsumer;

/**
 * The payment server's answer on the payment history token: the page to load and the token (as the
 * status; empty when the server gave none).
 */
public final class HistoryTokenSuccess implements ValueConsumer {
    private final UserInfoViewModel viewModel;

    public HistoryTokenSuccess(UserInfoViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Object response) {
        SearchQuery answer = (SearchQuery) response;
        // Needs count exactly 1 and a non-empty key; a null answer, another count or an empty key
        // all fail.
        if (answer != null && answer.count == 1 && !TextUtils.isEmpty(answer.key)) {
            // The page URL is set before the status, because the status observer reads it as soon
            // as the value is set.
            viewModel.pageUrl = answer.label;
            viewModel.statusMessage.setValue(answer.key);
        } else {
            viewModel.reason = "no payment history token";
            viewModel.statusMessage.setValue("");
        }
    }
}
