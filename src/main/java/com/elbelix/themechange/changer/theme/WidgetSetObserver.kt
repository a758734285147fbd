package com.elbelix.themechange.changer.theme

import androidx.lifecycle.Observer
import entity.WidgetState

/**
 * Marks in the apply screen's widget list the widgets the account has (stored or installed), so
 * that they open the preview instead of asking for coins. The type is the screen's observer number
 * (the widgets page passes 1).
 */
class WidgetSetObserver(private val fragment: WidgetSetFragment, type: Int) : Observer<List<WidgetState>> {
    override fun onChanged(value: List<WidgetState>) {
        // Each WidgetState's version is matched against the widgets' updateTime ids; every change
        // replaces the whole set.
        fragment.adapter.setUnlocked(value.map { it.version })
    }
}
