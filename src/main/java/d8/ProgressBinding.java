/*
 * Maps only the root of the progress dialog, clears its tag and requests a first binding pass.
 */
package d8;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the full-screen progress (layout dialog_progress): only its root is used.
 */
public final class ProgressBinding extends NoVariableBinding {

    public ProgressBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // After the superclass is set up, a one-slot mapBindings with no id map resolves only the
        // root, so there are no view fields.
        super(bindingComponent, root);
        ((FrameLayout) ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0]).setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }
}
