/*
 * Supplies a profile's name as its display title.
 */
package com.elbelix.themechange.changer.home

import app.proto2.Profile

object ProfileTitleTransform : (Profile) -> CharSequence {
    override fun invoke(profile: Profile): CharSequence {
        return profile.name
    }
}
