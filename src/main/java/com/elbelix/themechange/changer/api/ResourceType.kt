package com.elbelix.themechange.changer.api

/**
 * What a theme-unlock request unlocks; [typeId] is sent as the request's `modified`.
 */
enum class ResourceType(val typeId: Long) {
    /**
     * The numbers are sent as they stand. Reordering the constants changes nothing, but changing a
     * number changes the request.
     */
    WALLPAPER(1L),
    WIDGET(2L),
}
