package app.tracking;

import android.os.Build;

public final class BuildInfo {
    /** The security patch level ("yyyy-MM-dd"), which the platform reports from API 23. */
    public static String getSecurityPatch() {
        // Below API 23 this returns null without reading the field.
        return Build.VERSION.SDK_INT >= 23 ? Build.VERSION.SECURITY_PATCH : null;
    }
}
