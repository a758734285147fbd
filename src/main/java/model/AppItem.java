package model;

import android.graphics.drawable.Drawable;

/**
 * A launchable app offered by the icon chooser: its package, icon and label.
 */
public final class AppItem {
    /**
     * All three fields are set once, as given; none is checked for null.
     */
    public final String packageName;
    public final Drawable icon;
    public final CharSequence label;

    public AppItem(String packageName, Drawable icon, CharSequence label) {
        this.packageName = packageName;
        this.icon = icon;
        this.label = label;
    }
}
