package l6;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A dialog whose content is a data-bound layout ({@link #getLayoutId()}): the dialog is configured
 * when it is created ({@link #configureDialog}), the content set up once its views exist
 * ({@link #setupContent}, then {@link #onViewReady}). The window is as wide as the screen, its
 * background transparent (the layout draws its own card), placed at {@link #getGravity()}.
 * <p>The same steps also go by the names getLayoutRes, initView, onDialogCreated and onReady.
 */
public abstract class BaseDialogFragment<VM extends BaseDialogViewModel, B extends ViewDataBinding> extends DialogFragment {

    /** The content's binding while the view exists. */
    public B binding;

    public B getBinding() {
        return binding;
    }

    /**
     * A subclass overrides getLayoutId or getLayoutRes; the default 0 names no layout to inflate.
     */
    public int getLayoutId() {
        return getLayoutRes();
    }

    public int getLayoutRes() {
        return 0;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Each step calls its other name only by default: overriding the first name of a pair stops
     * the second being called.
     */
    public void configureDialog(@NonNull Dialog dialog) {
        onDialogCreated(dialog);
    }

    public void onDialogCreated(@NonNull Dialog dialog) {
    }

    public void setupContent() {
        initView();
    }

    public void initView() {
    }

    public void onViewReady() {
        onReady();
    }

    public void onReady() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Runs before onCreateView, so binding is not yet set here.
        configureDialog(dialog);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here: the dialog adds the root view itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // binding is set by now, so both steps can use it.
        setupContent();
        onViewReady();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // Applied on every start. The transparent background lets the layout draw its own card
            // without the default frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(getGravity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binding stays null from here until the next onCreateView.
        binding = null;
    }

    /** Shows the dialog over the activity, unless the activity is going away. */
    public void showDialog(@NonNull FragmentActivity activity, String tag) {
        // When the activity is finishing or destroyed, nothing is shown and nothing is reported.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    public void show(@NonNull FragmentActivity activity, String tag) {
        showDialog(activity, tag);
    }
}
