/*
 * A list row holder for the icons page. It keeps the row's views and its owning fragment, and acts
 * as the listener of the app chooser it opens. When an app is picked, its package name is stored
 * in the fragment's chosen map under the row's current position, and the row is redrawn.
 */
package common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelix.themechange.changer.dialog.ChoiceIconsDialog;
import com.elbelix.themechange.changer.dialog.DialogClickDispatcher;
import com.elbelix.themechange.changer.icons.IconsDetailsFragment;
import com.themechange.magic.widget.R;

/**
 * One icon of the icons page: the theme's icon, its label and the app chosen for it. Its button
 * opens the app chooser, whose choice becomes the app the icon's shortcut opens.
 */
public final class ViewClickHelper extends RecyclerView.ViewHolder implements ChoiceIconsDialog.OnIconSelectedListener {
    public final IconsDetailsFragment fragment;
    public final ImageView iconView;
    public final TextView labelView;
    public final ImageView appIconView;
    public final TextView appView;

    public ViewClickHelper(IconsDetailsFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        iconView = itemView.findViewById(R.id.iv_icon);
        labelView = itemView.findViewById(R.id.tv_label);
        appIconView = itemView.findViewById(R.id.iv_app);
        appView = itemView.findViewById(R.id.tv_app);
        itemView.findViewById(R.id.tv_choose).setOnClickListener(new DialogClickDispatcher(this, 4));
    }

    /**
     * Shown through the fragment's child fragment manager so the chooser belongs to that fragment;
     * the given holder receives the pick.
     */
    public static void onOpenShortcutButtonClick(ViewClickHelper helper) {
        ChoiceIconsDialog dialog = new ChoiceIconsDialog();
        dialog.listener = helper;
        dialog.show(helper.fragment.getChildFragmentManager(), "ChoiceIconsDialog");
    }

    @Override
    public void onIconSelected(@NonNull String packageName) {
        int position = getBindingAdapterPosition();
        // The row may have been removed or not bound since the chooser opened. In that case the
        // pick is dropped instead of being stored under NO_POSITION.
        if (position != RecyclerView.NO_POSITION) {
            fragment.getChosen().put(position, packageName);
            fragment.getAdapter().notifyItemChanged(position);
        }
    }
}
