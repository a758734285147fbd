package androidx.databinding;

import android.view.View;

import com.themechange.magic.widget.R;

import app.ui.binding.AppItemBinding;
import app.ui.binding.BillingProgressBinding;
import app.ui.binding.DialogTextBinding;
import app.ui.binding.FrameBinding;
import app.ui.binding.PayActivityBinding;
import app.ui.binding.PayFragmentBinding;
import app.ui.binding.PayListBinding;
import app.ui.binding.ShadowFrameBinding;
import app.ui.binding.ToolbarBinding;
import d8.ShortcutPermissionBinding;
import databinding.DialogChoiceIconsBinding;
import binding.BillingVerifyBinding;
import databinding.PayDialogLearnMoreBinding;
import d8.ConsumeCoinBinding;
import d8.ProgressBinding;

/**
 * Stands in for the layout-to-binding map that the data binding compiler generates into each app
 * (this build runs no data binding compiler): DataBindingUtil and included layouts find their
 * binding class here by layout id and root tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    static final String[] TAGS = {"layout/pay_toolbar_0", "layout/layout_billing_progress_0", "layout/dialog_text_0",
            "layout/app_item_0", "layout/pay_list_0", "layout/pay_fragment_0", "layout/user_info_webview_layout_0", "layout/frame_0",
            "layout/shadow_frame_0", "layout/pay_dialog_learn_more_0", "layout/dialog_choice_icons_layout_0",
            "layout/dialog_shortcut_permission_layout_0", "layout/dialog_consume_coin_layout_0", "layout/dialog_progress_0",
            "layout/activity_billing_verify_layout_0"};
    static final int[] LAYOUTS = {R.layout.pay_toolbar, R.layout.layout_billing_progress, R.layout.dialog_text,
            R.layout.app_item, R.layout.pay_list, R.layout.pay_fragment, R.layout.user_info_webview_layout, R.layout.frame,
            R.layout.shadow_frame, R.layout.pay_dialog_learn_more, R.layout.dialog_choice_icons_layout,
            R.layout.dialog_shortcut_permission_layout, R.layout.dialog_consume_coin_layout, R.layout.dialog_progress,
            R.layout.activity_billing_verify_layout};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        int tagLayout = getLayoutId(tag.toString());
        // A tag outside TAGS, or one naming another layout, gives null in this stub, unlike the
        // generated data binding mapper, which throws IllegalArgumentException when the layout id
        // is one it knows but the view's tag does not match it.
        if (tagLayout == 0 || tagLayout != layoutId) {
            return null;
        }
        if (layoutId == R.layout.pay_toolbar) {
            return new ToolbarBinding(component, view);
        } else if (layoutId == R.layout.layout_billing_progress) {
            return new BillingProgressBinding(component, view);
        } else if (layoutId == R.layout.dialog_text) {
            return new DialogTextBinding(component, view);
        } else if (layoutId == R.layout.app_item) {
            return new AppItemBinding(component, view);
        } else if (layoutId == R.layout.pay_list) {
            return new PayListBinding(component, view);
        } else if (layoutId == R.layout.pay_fragment) {
            return new PayFragmentBinding(component, view);
        } else if (layoutId == R.layout.user_info_webview_layout) {
            return new PayActivityBinding(component, view);
        } else if (layoutId == R.layout.frame) {
            return new FrameBinding(component, view);
        } else if (layoutId == R.layout.pay_dialog_learn_more) {
            return new PayDialogLearnMoreBinding(component, view);
        } else if (layoutId == R.layout.dialog_choice_icons_layout) {
            return new DialogChoiceIconsBinding(component, view);
        } else if (layoutId == R.layout.dialog_shortcut_permission_layout) {
            return new ShortcutPermissionBinding(component, view);
        } else if (layoutId == R.layout.dialog_consume_coin_layout) {
            return new ConsumeCoinBinding(component, view);
        } else if (layoutId == R.layout.dialog_progress) {
            return new ProgressBinding(component, view);
        } else if (layoutId == R.layout.activity_billing_verify_layout) {
            return new BillingVerifyBinding(component, view);
        }
        return new ShadowFrameBinding(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout of the app has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(tag)) {
                return LAYOUTS[i];
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // BR holds only _all (0): the layouts declare no variables.
        return localId == 0 ? "_all" : null;
    }
}
