/*
 * Holds a theme card's RelativeLayout root with its description, image and title; inflate finds
 * the three views by id and passes them to the public constructor, which callers can also feed
 * directly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.themechange.magic.widget.R;

/**
 * View binding of layout theme_item (a card: image, title, description).
 */
public final class ThemeItemBinding implements ViewBinding {
    private final RelativeLayout rootView;
    public final TextView desc;
    public final ImageView iv;
    public final TextView title;

    public ThemeItemBinding(RelativeLayout rootView, TextView desc, ImageView iv, TextView title) {
        this.rootView = rootView;
        this.desc = desc;
        this.iv = iv;
        this.title = title;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ThemeItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against the parent for its layout parameters but not attached; with
        // attachToParent true it is added below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.theme_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ThemeItemBinding((RelativeLayout) root, root.findViewById(R.id.desc), root.findViewById(R.id.iv), root.findViewById(R.id.title));
    }
}
