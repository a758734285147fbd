/*
 * Wraps the coin display's LinearLayout root and keeps the balance text view, found by id when
 * inflate builds it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.themechange.magic.widget.R;

/**
 * View binding of layout view_code_display_layout (a coin icon and the coin balance).
 */
public final class ViewCodeDisplayLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvCoin;

    private ViewCodeDisplayLayoutBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tvCoin = rootView.findViewById(R.id.tv_coin);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ViewCodeDisplayLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false here and adding below keeps the view from being attached twice, which
        // addView rejects with IllegalStateException; the parent still supplies layout parameters.
        View root = inflater.inflate(R.layout.view_code_display_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ViewCodeDisplayLayoutBinding((LinearLayout) root);
    }
}
