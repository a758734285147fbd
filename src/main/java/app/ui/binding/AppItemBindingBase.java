/*
 * Holds the three views of a list-item layout (icon, name and root) as final fields, filled once
 * by the subclass constructor from the mapped slots.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.elbelix.themechange.changer.pay.view.round.PayRoundedImageView;

public abstract class AppItemBindingBase extends ViewDataBinding {
   @NonNull
   public final PayRoundedImageView iconView;
   @NonNull
   public final TextView nameView;
   @NonNull
   public final ConstraintLayout rootLayout;

   public AppItemBindingBase(Object bindingComponent, View root, PayRoundedImageView iconView, TextView nameView, ConstraintLayout rootLayout) {
      // The 0 tells the library that this binding observes no local fields, which is why the
      // subclass's onFieldChange has nothing to handle.
      super(bindingComponent, root, 0);
      this.iconView = iconView;
      this.nameView = nameView;
      this.rootLayout = rootLayout;
   }
}
