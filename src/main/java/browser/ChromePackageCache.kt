package browser

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * The browser the Custom Tabs payment pages open in, once it has been chosen (null until then, or
 * when no installed browser takes Custom Tabs).
 */
object ChromePackageCache {
    @JvmStatic
    var defaultPackage: String? = null

    /**
     * Whether an app other than a browser handles the intent: one of its handlers names the hosts
     * or paths it takes.
     */
    @JvmStatic
    fun hasSpecializedHandler(context: Context, intent: Intent): Boolean {
        val handlers = context.packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
        for (info in handlers) {
            val filter = info.filter ?: continue
            // A filter without host or path entries matches broadly, as a browser's does, and is
            // passed over.
            if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) {
                continue
            }
            // Only a handler that resolves to an activity counts.
            if (info.activityInfo != null) {
                return true
            }
        }
        return false
    }
}
