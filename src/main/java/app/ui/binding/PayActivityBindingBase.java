/*
 * Holds the screen's included toolbar and billing progress bindings and its spacer, root
 * LinearLayout and web view as final fields, and reserves two observed local fields for the
 * included bindings.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class PayActivityBindingBase extends ViewDataBinding {
   @NonNull
   public final BillingProgressBinding billingProgress;
   @NonNull
   public final LinearLayout fragmentContainer;
   @NonNull
   public final Space spacer;
   @NonNull
   public final ToolbarBinding toolbar;
   @NonNull
   public final WebView webContent;

   public PayActivityBindingBase(Object bindingComponent, View root, ToolbarBinding toolbar, Space spacer, BillingProgressBinding billingProgress, LinearLayout fragmentContainer, WebView webContent) {
      // The 2 reserves observable local fields 0 and 1, which the subclass's onFieldChange maps to
      // the toolbar and billing progress.
      super(bindingComponent, root, 2);
      this.toolbar = toolbar;
      this.spacer = spacer;
      this.billingProgress = billingProgress;
      this.fragmentContainer = fragmentContainer;
      this.webContent = webContent;
   }
}
