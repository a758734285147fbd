/*
 * Holds the inner container FrameLayout and the shadow view of the shadow layout as final fields,
 * with no observed local fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ShadowFrameBindingBase extends ViewDataBinding {
   @NonNull
   public final FrameLayout frameLayout;
   @NonNull
   public final View shadowView;

   public ShadowFrameBindingBase(Object bindingComponent, View root, FrameLayout frameLayout, View shadowView) {
      // The 0 means no observable local fields, so the subclass never receives field changes.
      super(bindingComponent, root, 0);
      this.frameLayout = frameLayout;
      this.shadowView = shadowView;
   }
}
