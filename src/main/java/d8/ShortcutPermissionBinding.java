/*
 * Binds the shortcut permission prompt by looking up its confirm button directly on the root.
 */
package d8;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.themechange.magic.widget.R;

import databinding.StaticLayoutBinding;

/**
 * Binding of layout dialog_shortcut_permission_layout: the prompt and its confirm button.
 */
public final class ShortcutPermissionBinding extends StaticLayoutBinding {
    @NonNull
    public final TextView btnConfirm;

    public ShortcutPermissionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // Looked up after super returns, so the field is still null during StaticLayoutBinding's
        // constructor, which never reads it.
        btnConfirm = root.findViewById(R.id.btn_confirm);
    }
}
