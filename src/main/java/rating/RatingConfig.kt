package rating

import com.elbelix.themechange.changer.ThemeApp
import prefs.PolicyStore
import storage.ComponentRegistry

/**
 * When the rating guide shows: only while the user has not rated the app.
 */
object RatingConfig {
    /** Shows the rating guide. */
    fun interface ShowCallback {
        fun show()
    }

    /** Asks [callback] to show the rating guide unless the user has rated the app. */
    fun check(callback: ShowCallback) {
        // The flag is read anew on every check, so markRated stops the following prompts.
        if (!Tracker.isRated()) {
            callback.show()
        }
    }

    /** Keeps whether the user has rated the app (five stars sent to the store page). */
    object Tracker {
        private const val KEY_RATED = "key_rated"

        private val store: PolicyStore
            get() = ComponentRegistry.get(ThemeApp.accessor.getContext()).getStore("rating") as PolicyStore

        fun isRated(): Boolean = store.getBoolean(KEY_RATED, false)

        fun markRated() {
            store.Editor().putBoolean(KEY_RATED, true).apply()
        }
    }
}
