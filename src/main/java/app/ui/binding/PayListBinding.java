/*
 * Binds a list screen layout: the id table puts a RecyclerView in slot 1 and a button in slot 2,
 * the LinearLayout root fills slot 0, and both id'd views go to the base class. One dirty flag is
 * set on construction and on invalidateAll, and cleared by executeBindings; no variable or
 * observed field sets it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.themechange.magic.widget.R;

public final class PayListBinding extends PayListBindingBase {
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   /**
    * -1 means fully pending until the constructor's invalidateAll sets it to 1.
    */
   public long mDirtyFlags = -1L;

   static {
      SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      viewsWithIds.put(R.id.recycle_view, 1);
      sViewsWithIds.put(R.id.pay_now, 2);
   }

   public PayListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // The size 3 is the root plus the two ids in the table.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
   }

   // Views are mapped once and handed in here, since super() has to come first.
   private PayListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The base takes the button from slot 2 before the RecyclerView from slot 1.
      super(bindingComponent, root, (Button) bindings[2], (RecyclerView) bindings[1]);
      ((LinearLayout) bindings[0]).setTag(null);
      // Stores this binding on the root so the view can give it back later.
      this.setRootTag(root);
      // Requests the first rebind; the flag stays non-zero until executeBindings runs.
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

      // Schedules executeBindings, whose only work is resetting the flag.
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Nothing is observed, so field changes never mark this binding dirty.
      return false;
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Every variable id is reported as handled, and none is stored.
      return true;
   }
}
