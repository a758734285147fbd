/*
 * Abstract data binding base that holds the pay list layout's two views, a button and a
 * RecyclerView, handed in by a subclass's constructor; it declares no variables or bindings of its
 * own.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for the pay list layout: the pay button and the list.
 */
public abstract class PayListBindingBase extends ViewDataBinding {
   @NonNull
   public final Button payNow;
   @NonNull
   public final RecyclerView recycleView;

   public PayListBindingBase(Object bindingComponent, View root, Button payNow, RecyclerView recycleView) {
      super(bindingComponent, root, 0);
      this.payNow = payNow;
      this.recycleView = recycleView;
   }
}
