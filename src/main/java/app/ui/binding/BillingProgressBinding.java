/*
 * Data binding for a layout with no variables or bound expressions. invalidateAll sets a single
 * dirty bit, and executeBindings only clears it, so the binding does no view work beyond clearing
 * the root's tag once.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the billing progress include (layout layout_billing_progress); it binds only its root.
 */
public final class BillingProgressBinding extends ViewDataBinding {
   /**
    * Starts at -1, with all bits set, so a new binding counts as pending. invalidateAll narrows it
    * to bit 1 and executeBindings clears it to 0.
    */
   public long mDirtyFlags = -1L;

   public BillingProgressBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      super(bindingComponent, root, 0);
      ((View) ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0]).setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   public final void executeBindings() {
      synchronized (this) {
         this.mDirtyFlags = 0L;
      }
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized (this) {
         return this.mDirtyFlags != 0L;
      }
   }

   @Override
   public final void invalidateAll() {
      synchronized (this) {
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Returns true for every id, so any variable handed in is accepted and ignored.
      return true;
   }
}
