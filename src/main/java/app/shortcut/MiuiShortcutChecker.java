/*
 * On API 26 or newer, when CommonUtil reports the "MIUI" ROM and AppOpsUtil returns -1 for the
 * activity, shows ShortcutPermissionDialog and returns true. In every other case it returns false.
 */
package app.shortcut;

import android.app.Activity;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import device.AppOpsUtil;
import app.widgetinfo.WidgetEntry;

import com.elbelix.themechange.changer.dialog.ShortcutPermissionDialog;
import com.elbelix.themechange.changer.util.CommonUtil;
import com.elbelix.themechange.changer.widget.WidgetType;
import com.elbelix.themechange.changer.widget.manager.LocalWidgetManager;

import java.util.HashMap;

public final class MiuiShortcutChecker implements ShortcutChecker {

    public static final MiuiShortcutChecker INSTANCE = new MiuiShortcutChecker();

    @Override
    public final boolean check(Activity context) {
        // Reading the map makes sure LocalWidgetManager is initialized
        HashMap<WidgetType, WidgetEntry> widgetMap = LocalWidgetManager.widgetMap;
        // Stays false below API 26 or on other ROMs, because the block below is then skipped.
        boolean override = false;
        if (Build.VERSION.SDK_INT >= 26 && CommonUtil.INSTANCE.isRom("MIUI")) {
            // A status of -1 from an Activity that is not a FragmentActivity also yields false,
            // and no dialog is shown.
            if (AppOpsUtil.getAppOpsStatus(context) == -1 && context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                (new ShortcutPermissionDialog()).show(activity, "ShortcutPermissionDialog");
                override = true;
            } else {
                override = false;
            }
        }

        return override;
    }
}
