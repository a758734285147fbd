/*
 * Declares a single boolean check run against an Activity, implemented here by
 * MiuiShortcutChecker.
 */
package app.shortcut;

import android.app.Activity;

public interface ShortcutChecker {
    boolean check(Activity activity);
}
