package com.elbelix.themechange.changer.home

import app.proto2.AppDetail
import com.elbelix.themechange.changer.widget.fragment.WidgetFragment as WidgetPreviewFragment

/**
 * A click on a widget card opens the widget's preview.
 */
class ItemClickListener(val fragment: WidgetItemFragment) : WidgetItemAdapter.OnItemClickListener {
    override fun onItemClick(item: AppDetail) {
        // The preview opens as a child of the card's fragment, with the widget's category and
        // "home" passed in.
        WidgetPreviewFragment.newInstance(item, item.category, "home").show(fragment.childFragmentManager)
    }
}
