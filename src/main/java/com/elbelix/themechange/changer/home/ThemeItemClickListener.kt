package com.elbelix.themechange.changer.home

import app.proto2.Profile
import com.elbelix.themechange.changer.theme.ThemeActivity

/**
 * A click on a theme card opens the theme's detail screen.
 */
class ThemeItemClickListener(val fragment: ThemeFragment) : ThemeAdapter.OnItemClickListener {
    override fun onItemClick(item: Profile) {
        // requireContext throws if the fragment is no longer attached when the click arrives.
        ThemeActivity.launch(fragment.requireContext(), item)
    }
}
