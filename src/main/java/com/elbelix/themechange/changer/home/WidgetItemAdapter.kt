/*
 * Binds a list of AppDetail widgets to card views. The owner fills items and sets
 * itemClickListener, and each bound card passes its click on with the widget it shows.
 */
package com.elbelix.themechange.changer.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.proto2.AppDetail
import coil.request.CachePolicy
import databinding.ThemeItemBinding

/**
 * The widgets of one category as cards: the preview image (iconUrl), the widget's name and its
 * theme's name (title).
 */
class WidgetItemAdapter : RecyclerView.Adapter<WidgetItemAdapter.ItemViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(item: AppDetail)
    }

    /**
     * Filled by the owner, which must notify the adapter after a change for the list to redraw.
     */
    val items = ArrayList<AppDetail>()

    var itemClickListener: OnItemClickListener? = null

    class ItemViewHolder(val binding: ThemeItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(ThemeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // Memory and disk caching are both on and no transformation is applied, so a card scrolled
        // back into view can reuse its cached preview.
        holder.binding.iv.loadImage(item.iconUrl, CachePolicy.ENABLED, CachePolicy.ENABLED, emptyList())
        holder.binding.title.text = item.name
        holder.binding.desc.text = item.title
        // The listener is read at click time, so one set after binding still gets the click; with
        // none set, the tap does nothing.
        holder.binding.root.setOnClickListener { itemClickListener?.onItemClick(item) }
    }
}
