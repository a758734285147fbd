package com.elbelix.themechange.changer.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.themechange.magic.widget.R

/**
 * A list of widgets or widget resources on the widget screens: each row an image, a name and a
 * line of detail; a tap hands the row's item to [onClick].
 */
class WidgetListAdapter<T>(
    private val image: (T) -> String?,
    private val name: (T) -> String,
    private val detail: (T) -> String,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<WidgetListAdapter.Holder>() {
    /**
     * Setting the list redraws every row; assign it on the main thread, as both screens do.
     */
    var items: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.iv_image)
        val name = view.findViewById<TextView>(R.id.tv_name)
        val detail = view.findViewById<TextView>(R.id.tv_detail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_widget, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Image, texts and listener are all set on every bind, so a recycled row keeps nothing of
        // its former item.
        holder.image.load(image(item))
        holder.name.text = name(item)
        holder.detail.text = detail(item)
        // The listener holds the item bound here, not its position.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}
