package com.elbelix.themechange.changer.theme

import app.proto2.AppDetail
import app.proto2.Profile
import app.proto2.TextPair

// The names the theme screens read a theme (app.proto2.Profile) and its widgets (app.proto2.AppDetail)
// by, over the messages' own fields; the theme server fills the fields in this sense.

/** The theme's card / preview image. */
val Profile.thumbnail: String get() = url

/** The home-screen wallpaper image. */
val Profile.wallpaper: String get() = path

/** The lock-screen image. */
val Profile.lockScreen: String get() = description

/** The theme's icons: label (key) and icon image URL (value). */
val Profile.icons: Array<TextPair> get() = tags

/** The theme's widgets. */
val Profile.widgets: Array<AppDetail> get() = links

/** Whether the account unlocked the theme's wallpaper. */
val Profile.unlocked: Boolean get() = archived

/** The name of the theme the widget belongs to. */
val AppDetail.themeName: String get() = title

/** The widget's preview image. */
val AppDetail.previewUrl: String get() = iconUrl

/** The widget's background image. */
val AppDetail.backgroundUrl: String get() = iconPath
