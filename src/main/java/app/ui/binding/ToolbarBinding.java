/*
 * Data binding for a toolbar layout with no bound variables. The public constructor maps the
 * root's view tree once, and the private one takes the back button, title and action view from
 * fixed slots of that array. The dirty flags only track whether a rebind is pending, since
 * executeBindings has nothing to set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.themechange.magic.widget.R;

/**
 * Binding for the pay screens' toolbar include (layout pay_toolbar): its back button, title and
 * action view.
 */
public final class ToolbarBinding extends ViewDataBinding {
   @Nullable
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   @NonNull
   public final ImageView backButton;
   @NonNull
   public final TextView titleView;
   @NonNull
   public final View actionView;
   public long mDirtyFlags = -1L;

   static {
      // These slot numbers must match the casts in the private constructor: 1 is the ImageView, 2
      // the TextView and 3 the plain View, with slot 0 left for the root.
      sViewsWithIds.put(R.id.back_button, 1);
      sViewsWithIds.put(R.id.title_view, 2);
      sViewsWithIds.put(R.id.action_view, 3);
   }

   public ToolbarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // The array size of 4 covers the root in slot 0 plus the three views with ids.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
   }

   // Views are mapped once and handed in here, since super() has to come first.
   private ToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0);
      this.backButton = (ImageView) bindings[1];
      this.titleView = (TextView) bindings[2];
      this.actionView = (View) bindings[3];
      ((View) bindings[0]).setTag(null);
      // Clearing slot 0's tag removes the layout tag from the root view, and setRootTag then
      // records this binding on that root.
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
      return true;
   }
}
