package entity

/** A theme's row in ThemeDatabase. */
class ThemeEntity {
    /** The theme's id on the theme server. */
    var id: Long = 0L

    /** The account unlocked the theme's wallpaper. */
    var isFavorite: Boolean = false

    /**
     * Defaults to false for a newly made row.
     */
    var isDownloaded: Boolean = false
}
