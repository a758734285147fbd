/*
 * Wraps one chooser row's LinearLayout root and finds its icon and label by id once, when inflate
 * builds it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.themechange.magic.widget.R;

/**
 * View binding of layout item_choice_icons (one app of the app chooser: icon and label).
 */
public final class ItemChoiceIconsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView iconView;
    public final TextView labelView;

    private ItemChoiceIconsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        iconView = rootView.findViewById(R.id.icon_view);
        labelView = rootView.findViewById(R.id.label_view);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemChoiceIconsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against the parent so the root gets layout parameters of the parent's type, but
        // never attached here; attaching is left to the flag below.
        View root = inflater.inflate(R.layout.item_choice_icons, parent, false);
        if (attachToParent) {
            // With attachToParent true the parent must be non-null, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return new ItemChoiceIconsBinding((LinearLayout) root);
    }
}
