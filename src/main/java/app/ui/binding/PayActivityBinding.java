/*
 * Binds a screen layout built from two included layouts (a toolbar and a billing progress block)
 * plus id'd views for a spacer and a web view. The include table and id table together fill six
 * slots, and the base class receives the included bindings and the views. The included bindings
 * are registered as children, so invalidation, pending checks, execution and lifecycle owner all
 * pass from this binding to both. The dirty flag uses bit 1 for the toolbar, bit 2 for billing
 * progress and bit 4 for a full invalidate.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.themechange.magic.widget.R;

public final class PayActivityBinding extends PayActivityBindingBase {
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   public long mDirtyFlags = -1L;

   static {
      // The view in slot 0 hosts the toolbar include, whose binding lands in slot 2.
      sIncludes.setIncludes(0, new String[]{"pay_toolbar"}, new int[]{2}, new int[]{R.layout.pay_toolbar});
      // The FrameLayout in slot 1 hosts the billing progress include, whose binding lands in slot
      // 3.
      sIncludes.setIncludes(1, new String[]{"layout_billing_progress"}, new int[]{3}, new int[]{R.layout.layout_billing_progress});
      sViewsWithIds = new SparseIntArray();
      // Ids take slots 4 and 5, after the root, the FrameLayout and the two includes.
      sViewsWithIds.put(R.id.space, 4);
      sViewsWithIds.put(R.id.wv_content, 5);
   }

   public PayActivityBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
   }

   // Views are mapped once and handed in here, since super() has to come first.
   private PayActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The base takes the toolbar from slot 2 and billing progress from slot 3, as in the include
      // table.
      super(bindingComponent, root, (ToolbarBinding) bindings[2], (Space) bindings[4], (BillingProgressBinding) bindings[3], (LinearLayout) bindings[0], (WebView) bindings[5]);
      ((FrameLayout) bindings[1]).setTag(null);
      // Registers each included binding as a child, so its rebind requests go through this
      // binding.
      this.setContainedBinding(this.toolbar);
      this.setContainedBinding(this.billingProgress);
      // fragmentContainer is slot 0, the root, so this clears the root's mapping tag.
      this.fragmentContainer.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   public final void executeBindings() {
      synchronized (this) {
         this.mDirtyFlags = 0L;
      }

      // After the own flag is cleared, each child runs its own pending bindings.
      ViewDataBinding.executeBindingsOn(this.billingProgress);
      ViewDataBinding.executeBindingsOn(this.toolbar);
   }

   @Override
   public final boolean hasPendingBindings() {
      // Only the own flag is read under the lock; the children are asked afterwards, and any one
      // dirty makes the whole binding pending.
      synchronized (this) {
         if (this.mDirtyFlags != 0L) {
            return true;
         }
      }

      if (this.billingProgress.hasPendingBindings()) {
         return true;
      }

      if (this.toolbar.hasPendingBindings()) {
         return true;
      }

      return false;
   }

   @Override
   public final void invalidateAll() {
      synchronized (this) {
         // Assigned rather than ORed: the full-invalidate bit 4 replaces any pending toolbar (1)
         // or billing (2) bits.
         this.mDirtyFlags = 4L;
      }

      // Children are invalidated as well, so a full rebind reaches the included layouts.
      this.billingProgress.invalidateAll();
      this.toolbar.invalidateAll();
      this.requestRebind();
   }

   // Marks the included layout whose field changed as dirty.
   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // localFieldId 0 is the toolbar and 1 is billing progress, the two local fields reserved by
      // the base class.
      switch (localFieldId) {
      case 0:
         // The cast throws if a different binding type is reported for this field.
         object = (ToolbarBinding) object;
         // fieldId 0 is the library's id for a change to all fields; any other field id returns
         // false.
         if (fieldId == 0) {
            synchronized (this) {
               // Example: with flags at 0, a toolbar change makes them 1, so hasPendingBindings
               // turns true until executeBindings clears them.
               this.mDirtyFlags |= 1L;
            }

            return true;
         }

         return false;
      case 1:
         object = (BillingProgressBinding) object;
         if (fieldId == 0) {
            synchronized (this) {
               // Bit 2 records a billing progress change alongside any other pending bits.
               this.mDirtyFlags |= 2L;
            }

            return true;
         }

         return false;
      default:
         return false;
      }
   }

   @Override
   public final void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
      // Passes the same owner down so the included layouts observe with the same lifecycle.
      super.setLifecycleOwner(lifecycleOwner);
      this.billingProgress.setLifecycleOwner(lifecycleOwner);
      this.toolbar.setLifecycleOwner(lifecycleOwner);
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Any variable id is accepted and ignored.
      return true;
   }
}
