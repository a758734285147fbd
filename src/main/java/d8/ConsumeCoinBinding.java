/*
 * Resolves the coin-spend dialog's three id'd views in one mapBindings pass, stores them as
 * fields, and marks the binding dirty; binding passes come from NoVariableBinding and only clear
 * that flag.
 */
package d8;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.themechange.magic.widget.R;

/**
 * Binding of the coin-spend confirmation (layout dialog_consume_coin_layout): the text, the confirm
 * button and the close button.
 */
public final class ConsumeCoinBinding extends NoVariableBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final TextView tvContent;
    @NonNull
    public final TextView tvActionBut;
    @NonNull
    public final View btnClose;

    static {
        // Slot 0 is the root.
        sViewsWithIds.put(R.id.btn_close, 1);
        sViewsWithIds.put(R.id.tv_content, 2);
        sViewsWithIds.put(R.id.tv_action_but, 3);
    }

    public ConsumeCoinBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root in slot 0 plus the three mapped ids; the count must exceed the
        // highest slot number in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ConsumeCoinBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        this.btnClose = (View) bindings[1];
        this.tvContent = (TextView) bindings[2];
        this.tvActionBut = (TextView) bindings[3];
        ((FrameLayout) bindings[0]).setTag(null);
        this.setRootTag(root);
        // Leaves a pending rebind, so hasPendingBindings stays true until executeBindings runs.
        this.invalidateAll();
    }
}
