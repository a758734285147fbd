/*
 * Data binding for a page whose FrameLayout root includes the billing progress layout. mapBindings
 * creates the included binding, and the constructor registers it as contained. Invalidating,
 * checking and executing bindings here each handle this binding's own dirty flag and then pass the
 * call on to the included one.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.themechange.magic.widget.R;

import app.ui.binding.BillingProgressBinding;

/**
 * Binding for the payment verify page (layout activity_billing_verify_layout): the billing
 * progress it includes.
 */
public final class BillingVerifyBinding extends ViewDataBinding {
    /**
     * Two slots: the root FrameLayout at 0 and the included layout at 1.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(2);

    static {
        // Include index 0 places the include under the root view. The layout name, slot 1 and the
        // layout resource must line up for mapBindings to create a BillingProgressBinding in
        // bindings[1].
        sIncludes.setIncludes(0, new String[]{"layout_billing_progress"}, new int[]{1},
                new int[]{R.layout.layout_billing_progress});
    }

    @NonNull
    public final BillingProgressBinding loadingLayout;
    private long mDirtyFlags = -1L;

    public BillingVerifyBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, null));
    }

    private BillingVerifyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        loadingLayout = (BillingProgressBinding) bindings[1];
        ((FrameLayout) bindings[0]).setTag(null);
        setContainedBinding(loadingLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        ViewDataBinding.executeBindingsOn(loadingLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L) {
                return true;
            }
        }
        // Reports pending if either this binding's flag or the included binding has work, so a
        // change inside the progress layout alone still counts.
        return loadingLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        loadingLayout.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
