/*
 * Tracks one dirty flag under the instance lock: invalidateAll raises it and requests a rebind,
 * executeBindings lowers it, and hasPendingBindings reports it.
 */
package d8;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * What the data binding compiler generates for a layout that declares no variables: a binding pass
 * only clears the dirty flag.
 */
public abstract class NoVariableBinding extends ViewDataBinding {
    /**
     * Starts at -1, every bit set, so a fresh binding reports pending bindings until its first
     * pass.
     */
    private long mDirtyFlags = -1L;

    protected NoVariableBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (zero is passed to the superclass), so no change is
        // ever handled.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
