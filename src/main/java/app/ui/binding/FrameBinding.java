/*
 * Binds a layout whose only mapped view is the root FrameLayout: mapBindings is asked for a single
 * slot with no id table or includes, and slot 0 becomes the base's frameLayout. One dirty flag is
 * set by invalidateAll and cleared by executeBindings.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public final class FrameBinding extends FrameBindingBase {
   public long mDirtyFlags = -1L;

   public FrameBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // Mapping runs inline in the super call; with size 1 and no id table, index 0 holds only the
      // root.
      super(bindingComponent, root, (FrameLayout) ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null)[0]);
      // The tag was only needed to locate the root during mapping.
      this.frameLayout.setTag(null);
      this.setRootTag(root);
      // Marks the binding dirty and requests a rebind, so hasPendingBindings is true until
      // executeBindings runs.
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
         if (this.mDirtyFlags != 0L) {
            return true;
         }
         return false;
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
      return true;
   }
}
