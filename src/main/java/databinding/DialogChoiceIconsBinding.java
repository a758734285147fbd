/*
 * Resolves the app chooser's five views by id on the root after StaticLayoutBinding has cleared
 * the root tag and requested a first pass, which only clears the dirty flag; the layout has no
 * variables to bind.
 */
package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.themechange.magic.widget.R;

/**
 * Binding of layout dialog_choice_icons_layout (the app chooser): search field, app list, close
 * button, and the loading view with its spinning icon.
 */
public final class DialogChoiceIconsBinding extends StaticLayoutBinding {
    @NonNull
    public final EditText searchInput;
    @NonNull
    public final RecyclerView iconList;
    @NonNull
    public final TextView closeButton;
    @NonNull
    public final View loadingView;
    @NonNull
    public final ImageView loadingIcon;

    public DialogChoiceIconsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // findViewById casts to the field type on assignment, so a view of another type under the
        // same id throws ClassCastException here.
        searchInput = root.findViewById(R.id.search_input);
        iconList = root.findViewById(R.id.icon_list);
        closeButton = root.findViewById(R.id.close_button);
        loadingView = root.findViewById(R.id.loading_view);
        loadingIcon = root.findViewById(R.id.loading_icon);
    }
}
