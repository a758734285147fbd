/*
 * Binds a list-item layout: a static id table puts three views into slots 1 to 3 of a four-slot
 * array, with the root in slot 0. The constructor hands the icon, name and root to the base class.
 * Binding state is one dirty flag: invalidateAll sets it, hasPendingBindings tests it and
 * executeBindings clears it. There are no variables or observed fields, so a rebind does nothing
 * but clear the flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elbelix.themechange.changer.pay.view.round.PayRoundedImageView;
import com.themechange.magic.widget.R;

public final class AppItemBinding extends AppItemBindingBase {
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   /**
    * Starts at -1, with every bit set, so the binding counts as pending until the constructor's
    * invalidateAll narrows it to 1.
    */
   public long mDirtyFlags = -1L;

   static {
      SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      // Each value is the slot index that mapBindings fills with the view carrying that id.
      viewsWithIds.put(R.id.flag_selected, 1);
      sViewsWithIds.put(R.id.app_icon, 2);
      sViewsWithIds.put(R.id.app_name, 3);
   }

   public AppItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // The size 4 is the root slot plus the three ids in the table; no included layouts are
      // passed.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
   }

   // Views are mapped once and handed in here, since super() has to come first.
   private AppItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, (PayRoundedImageView) bindings[2], (TextView) bindings[3], (ConstraintLayout) bindings[0]);
      ImageView flagSelectedView = (ImageView) bindings[1];
      // Clears the tag that was only needed to find the root during mapping.
      this.rootLayout.setTag(null);
      // Stores this binding on the root so the library can look it up from the view later.
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   public final void executeBindings() {
      synchronized (this) {
         // Clearing under the lock keeps hasPendingBindings from seeing a half-finished update
         // from another thread.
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

      // Schedules a later executeBindings call, which then clears the flag set just above.
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // No observable fields are registered, so any change reported here is ignored.
      return false;
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Returns true for any id and stores nothing, so setting a variable has no effect on the
      // views.
      return true;
   }
}
