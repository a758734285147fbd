/*
 * Binds each WidgetItem to a row with its preview, name and lock badge. The lock shows unless the
 * widget's id is in the set passed to setUnlocked. A tap hands the row's item to
 * itemClickListener.
 */
package com.elbelix.themechange.changer.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.themechange.magic.widget.R
import items.WidgetItem

/**
 * The list of a theme's widgets on the apply screen: each with its preview, its name and whether it
 * is still locked.
 */
class ThemeWidgetAdapter : RecyclerView.Adapter<ThemeWidgetAdapter.Holder>() {

    interface ItemClickListener {
        fun onItemClick(item: WidgetItem)
    }

    /**
     * Filled from outside; only setUnlocked notifies here, so whoever changes this list must
     * notify the adapter.
     */
    val items = mutableListOf<WidgetItem>()
    var itemClickListener: ItemClickListener? = null

    /** Ids (AppDetail.updateTime) of the widgets the account has. */
    private val unlockedIds = HashSet<Long>()

    fun isUnlocked(id: Long) = id in unlockedIds

    /**
     * Replaces the whole set rather than adding to it, so ids left out are shown locked again;
     * every row is rebound.
     */
    fun setUnlocked(ids: Collection<Long>) {
        unlockedIds.clear()
        unlockedIds.addAll(ids)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_theme_widget, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.preview.load(item.detail.previewUrl)
        holder.name.text = item.detail.name
        // The id compared is AppDetail.updateTime: 42 in the set hides the lock of the widget
        // whose updateTime is 42.
        holder.lock.visibility = if (isUnlocked(item.detail.updateTime)) View.GONE else View.VISIBLE
        // The listener is read at tap time, so one set after binding still gets the taps.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val preview = view.findViewById<ImageView>(R.id.iv_widget_preview)
        val name = view.findViewById<TextView>(R.id.tv_widget_name)
        val lock = view.findViewById<View>(R.id.tv_widget_lock)
    }
}
