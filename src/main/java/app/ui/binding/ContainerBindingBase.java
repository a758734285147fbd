/*
 * Holds an included toolbar binding and a content view for a container layout, and reserves one
 * observed local field for the subclass.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ContainerBindingBase extends ViewDataBinding {
   @NonNull
   public final View contentView;
   @NonNull
   public final ToolbarBinding toolbar;

   public ContainerBindingBase(Object bindingComponent, View root, ToolbarBinding toolbar, View contentView) {
      // The 1 reserves one observable local field slot, used for the included toolbar binding.
      super(bindingComponent, root, 1);
      this.toolbar = toolbar;
      this.contentView = contentView;
   }
}
