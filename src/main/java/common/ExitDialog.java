/*
 * A dialog with keep, go and exit buttons, each wired to a dispatcher object built from this
 * dialog and a number. Every handler logs "event_exit_dialog_click" with its button's key under
 * "click". Keep also dismisses the dialog, while go and exit only log here.
 */
package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elbelix.themechange.changer.coin.CoinClickDispatcher;
import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher;
import com.elbelix.themechange.changer.dialog.ViewClickHandler;
import com.themechange.magic.widget.R;

import analytics.EventNameMapper;

/**
 * Asks before the screen that shows it closes: "keep" stays, "go" and "exit" close the screen.
 */
public class ExitDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_exit, container, false);
        view.findViewById(R.id.keep_button).setOnClickListener(new CoinClickDispatcher(this, 4));
        view.findViewById(R.id.go_button).setOnClickListener(new DialogActionClickDispatcher(this, 5));
        view.findViewById(R.id.exit_button).setOnClickListener(new ViewClickHandler(this, 5));
        return view;
    }

    public void onKeepClick() {
        logClick("keep");
        dismiss();
    }

    public void onGoClick() {
        logClick("go");
    }

    public void onExit() {
        logClick("exit");
    }

    private void logClick(String click) {
        // Passes the dialog's current context, which is null when the dialog is not attached to a
        // host.
        EventNameMapper.logEvent("event_exit_dialog_click", "click", click, getContext());
    }
}
