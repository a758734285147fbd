package userinfo;

import reactive.ValueConsumer;

/**
 * Type 0: the payment history token could not be had; the status becomes empty, with the error as
 * the reason.
 */
public final class HistoryTokenFailure implements ValueConsumer {
    private final UserInfoViewModel viewModel;
    private final int type;

    public HistoryTokenFailure(UserInfoViewModel viewModel, int type) {
        this.viewModel = viewModel;
        this.type = type;
    }

    @Override
    public void accept(Object error) {
        // Only type 0 is handled; any other type leaves reason and status untouched.
        if (type == 0) {
            viewModel.reason = String.valueOf(error);
            // The empty status makes the status observer end the page as failed.
            viewModel.statusMessage.setValue("");
        }
    }
}
