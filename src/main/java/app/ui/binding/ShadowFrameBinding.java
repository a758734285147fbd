/*
 * Binds a layout with a shadow view, a LinearLayout container parent and an inner FrameLayout
 * container, found by id in slots 1 to 3 around a FrameLayout root in slot 0. The base receives
 * the inner container and the shadow view. One dirty flag tracks pending work: invalidateAll sets
 * it, executeBindings clears it, and no variable or field change sets it.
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

import com.themechange.magic.widget.R;

public final class ShadowFrameBinding extends ShadowFrameBindingBase {
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   /**
    * Every bit is set until the constructor's invalidateAll narrows the value to 1.
    */
   public long mDirtyFlags = -1L;

   static {
      SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      // Slots follow the order in which the ids are added here: shadow 1, container parent 2,
      // container 3.
      viewsWithIds.put(R.id.shadow, 1);
      sViewsWithIds.put(R.id.container_parent, 2);
      sViewsWithIds.put(R.id.container, 3);
   }

   public ShadowFrameBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // The size 4 is the root slot plus the three ids.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
   }

   // Views are mapped once and handed in here, since super() has to come first.
   private ShadowFrameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slot 3 is the inner container and slot 1 the shadow; each cast throws if the layout holds
      // a different view type.
      super(bindingComponent, root, (FrameLayout) bindings[3], (View) bindings[1]);
      LinearLayout containerParent = (LinearLayout) bindings[2];
      ((FrameLayout) bindings[0]).setTag(null);
      // Stores this binding on the root for lookup from the view.
      this.setRootTag(root);
      // Marks the binding dirty and requests the first rebind.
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

      // Schedules executeBindings, which only clears the flag.
      this.requestRebind();
   }

   @Override
   public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // No fields are observed, so any reported change is ignored.
      return false;
   }

   @Override
   public final boolean setVariable(int variableId, @Nullable Object variable) {
      // Any variable id is accepted and dropped.
      return true;
   }
}
