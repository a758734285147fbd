/*
 * Maps the learn-more dialog's root, card and confirm button in one pass and groups the card and
 * button into a PayDialogLearnMoreContentBinding, exposed as content; binding passes only clear
 * the dirty flag.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import d8.NoVariableBinding;

import com.themechange.magic.widget.R;

/**
 * Binding of the "learn more" dialog (layout pay_dialog_learn_more): its card, with the confirm button.
 */
public final class PayDialogLearnMoreBinding extends NoVariableBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final PayDialogLearnMoreContentBinding content;

    static {
        // Slot 0 is the root; the card and its button take slots 1 and 2.
        sViewsWithIds.put(R.id.content, 1);
        sViewsWithIds.put(R.id.btn_confirm, 2);
    }

    public PayDialogLearnMoreBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: root, card and button, matching the ids placed at slots 1 and 2.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private PayDialogLearnMoreBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root);
        // The card and button come from the same pass, so the nested binding needs no second
        // lookup; a slot left unfilled passes null into it.
        this.content = new PayDialogLearnMoreContentBinding((LinearLayout) bindings[1], (Button) bindings[2]);
        ((FrameLayout) bindings[0]).setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }
}
