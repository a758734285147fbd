/*
 * Holds the included toolbar and billing progress bindings of a fragment layout and reserves one
 * observed local field for each.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class PayFragmentBindingBase extends ViewDataBinding {
   @NonNull
   public final BillingProgressBinding billingProgress;
   @NonNull
   public final ToolbarBinding toolbar;

   public PayFragmentBindingBase(Object bindingComponent, View root, ToolbarBinding toolbar, BillingProgressBinding billingProgress) {
      // The 2 reserves local fields 0 and 1, matching the cases in the subclass's onFieldChange.
      super(bindingComponent, root, 2);
      this.toolbar = toolbar;
      this.billingProgress = billingProgress;
   }
}
