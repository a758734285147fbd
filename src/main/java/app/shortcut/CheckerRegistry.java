/*
 * Keeps a mutable static list of ShortcutChecker instances, seeded at class load with
 * MiuiShortcutChecker.INSTANCE.
 */
package app.shortcut;

import java.util.ArrayList;

public final class CheckerRegistry {
    public static ArrayList<ShortcutChecker> checkers = new ArrayList<>();

    static {
        checkers.add(MiuiShortcutChecker.INSTANCE);
    }
}
