/*
 * Holds the root FrameLayout of a single-view layout as a final field, with no observed local
 * fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FrameBindingBase extends ViewDataBinding {
   @NonNull
   public final FrameLayout frameLayout;

   public FrameBindingBase(Object bindingComponent, View root, FrameLayout frameLayout) {
      // 0 observable local fields, matching the subclass's empty onFieldChange.
      super(bindingComponent, root, 0);
      this.frameLayout = frameLayout;
   }
}
