/*
 * Binds a fragment layout made of two included layouts (toolbar and billing progress) and an id'd
 * fragment container, across five slots. Only the two included bindings go to the base class. They
 * are registered as children, so invalidateAll, hasPendingBindings, executeBindings and
 * setLifecycleOwner each pass from this binding to both. The dirty flag uses bit 1 for a toolbar
 * change, bit 2 for billing progress and bit 4 for a full invalidate.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.themechange.magic.widget.R;

public final class PayFragmentBinding extends PayFragmentBindingBase {
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(5);
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   public long mDirtyFlags = -1L;

   static {
      // Slot 0 hosts the toolbar include, bound into slot 2.
      sIncludes.setIncludes(0, new String[]{"pay_toolbar"}, new int[]{2}, new int[]{R.layout.pay_toolbar});
      // Slot 1 hosts the billing progress include, bound into slot 3.
      sIncludes.setIncludes(1, new String[]{"layout_billing_progress"}, new int[]{3}, new int[]{R.layout.layout_billing_progress});
      sViewsWithIds = new SparseIntArray();
      // The container id takes slot 4, after the root, the host FrameLayout and both includes.
      sViewsWithIds.put(R.id.fragment_container, 4);
   }

   public PayFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
   }

   // Views are mapped once and handed in here, since super() has to come first.
   private PayFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The toolbar comes from slot 2 and billing progress from slot 3, as in the include table.
      super(bindingComponent, root, (ToolbarBinding) bindings[2], (BillingProgressBinding) bindings[3]);
      FrameLayout fragmentContainer = (FrameLayout) bindings[4];
      ((LinearLayout) bindings[0]).setTag(null);
      ((FrameLayout) bindings[1]).setTag(null);
      // Makes the included bindings children of this one, so their rebind requests go through it.
      this.setContainedBinding(this.toolbar);
      this.setContainedBinding(this.billingProgress);
      // Stores this binding on the root view for later lookup.
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   public final void executeBindings() {
      synchronized (this) {
         this.mDirtyFlags = 0L;
      }

      // Each child runs whatever bindings it still has pending, after the parent flag is reset.
      ViewDataBinding.executeBindingsOn(this.billingProgress);
      ViewDataBinding.executeBindingsOn(this.toolbar);
   }

   @Override
   public final boolean hasPendingBindings() {
      // The lock covers only the own flag; the children are then checked in turn, and any dirty
      // one makes this binding pending.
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
         // Overwrites rather than ORs: bit 4 stands for everything, so separate toolbar or billing
         // bits are dropped.
         this.mDirtyFlags = 4L;
      }

      // Invalidating the children makes a full rebind reach both included layouts.
      this.billingProgress.invalidateAll();
      this.toolbar.invalidateAll();
      this.requestRebind();
   }

   // Marks the included layout whose field changed as dirty.
   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Local field 0 is the toolbar binding and 1 is billing progress, as reserved by the base.
      switch (localFieldId) {
      case 0:
         object = (ToolbarBinding) object;
         // Only fieldId 0, the library's id for all fields, marks the binding dirty; other ids
         // return false.
         if (fieldId == 0) {
            synchronized (this) {
               // Example: flags 4 OR 1 give 5, so the full-invalidate bit stays set next to the
               // toolbar bit.
               this.mDirtyFlags |= 1L;
            }

            return true;
         }

         return false;
      case 1:
         object = (BillingProgressBinding) object;
         if (fieldId == 0) {
            synchronized (this) {
               // Sets bit 2 without clearing any other pending bits.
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
      // Forwards the owner so both included layouts follow the same lifecycle.
      super.setLifecycleOwner(lifecycleOwner);
      this.billingProgress.setLifecycleOwner(lifecycleOwner);
      this.toolbar.setLifecycleOwner(lifecycleOwner);
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      return true;
   }
}
