/*
 * Keeps a data binding next to its item view so a RecyclerView adapter can reach the bound views
 * when it binds a row.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public final class ViewBindingHolder<VDB extends ViewDataBinding> extends RecyclerView.ViewHolder {
   /**
    * Public and not final, so callers may replace the binding after construction.
    */
   public VDB binding;

   public ViewBindingHolder(View itemView, VDB binding) {
      super(itemView);
      this.binding = binding;
   }
}
