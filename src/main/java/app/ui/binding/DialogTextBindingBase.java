/*
 * Exposes the title view of a dialog layout as a final field, with no observed local fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class DialogTextBindingBase extends ViewDataBinding {
   @NonNull
   public final TextView titleView;

   public DialogTextBindingBase(Object bindingComponent, View root, TextView titleView) {
      // The 0 means no observable local fields are tracked.
      super(bindingComponent, root, 0);
      this.titleView = titleView;
   }
}
