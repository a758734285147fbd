package com.elbelix.themechange.changer.home

import app.proto2.AppDetail
import app.proto2.Profile
import app.proto2.ProfileList
import app.proto2.Settings2

/** The themes of a theme list page (the message's `profiles`). */
val ProfileList.themes: Array<Profile>
    get() = profiles ?: emptyArray()

/** The widgets of a widget list page (the message's `details`). */
val Settings2.widgets: Array<AppDetail>
    get() = details ?: emptyArray()
