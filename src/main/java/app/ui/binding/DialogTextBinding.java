/*
 * Binds a dialog layout whose title, description and confirm views are found by id in slots 1 to
 * 3, with the ConstraintLayout root in slot 0. It keeps one dirty flag: the constructor sets it
 * through invalidateAll, a rebind clears it, and no variable or observed field ever sets it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.themechange.magic.widget.R;

/**
 * Dialog binding with three id'd views; only the title (slot 1) is exposed through the base, the
 * others are read into locals and dropped.
 */
public final class DialogTextBinding extends DialogTextBindingBase {
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   /**
    * -1 marks everything as pending until the constructor's invalidateAll replaces it with 1.
    */
   public long mDirtyFlags = -1L;

   static {
      SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      viewsWithIds.put(R.id.tv_title, 1);
      sViewsWithIds.put(R.id.tv_des, 2);
      sViewsWithIds.put(R.id.tv_ok, 3);
   }

   public DialogTextBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // The size 4 covers the root plus the three ids in the table above.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
   }

   // Views are mapped once and handed in here, since super() has to come first.
   private DialogTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, (TextView) bindings[1]);
      TextView desView = (TextView) bindings[2];
      TextView okView = (TextView) bindings[3];
      ((ConstraintLayout) bindings[0]).setTag(null);
      // Stores this binding on the root so it can be retrieved from the view.
      this.setRootTag(root);
      // Requests the first rebind; until it runs, hasPendingBindings returns true.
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

      // Schedules executeBindings, which only resets the flag to 0.
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Nothing is observed, so no field change ever marks the binding dirty.
      return false;
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Any id is accepted and discarded.
      return true;
   }
}
